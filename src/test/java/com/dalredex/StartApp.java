/*
 * Launches the app as a user would and reports where it ends up. Starting from the package's
 * launch intent, it builds each activity the previous one started, lets it run, and repeats until
 * no further start is recorded. The last screen is drawn into a bitmap and written as a PNG. Every
 * visible, non-empty text under its window is then printed, walking the view tree depth first.
 */
package com.dalredex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=StartApp): the stand-in server runs (AppTest), Robolectric launches
 * the manifest's launcher activity through the app's Application, each activity the app starts is
 * followed until the screen settles, and that screen goes to target/start.png and its texts to the
 * console.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// screen keeps the last activity built. Each pass reads the next recorded start only after
		// idleFor, so an activity started later than those two seconds is not followed.
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			idleFor(2000);
			intent = shadowOf(app).getNextStartedActivity();
		}
		View decor = screen.getWindow().getDecorView();
		// The decor view already has its size from setup(), so the bitmap matches the laid-out
		// window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(screen.getClass().getSimpleName() + " (target/start.png), texts on screen:");
		printTexts(decor);
	}

	private static void printTexts(View view) {
		// A hidden or fully clipped view is skipped together with all of its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
