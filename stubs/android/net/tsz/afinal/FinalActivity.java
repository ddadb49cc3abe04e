// Stand-in for afinal's FinalActivity: an Activity that injects its @ViewInject fields right after setContentView.
package net.tsz.afinal;

import java.lang.reflect.Field;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	/**
	 * Only this overload injects; afinal's FinalActivity also injects after the setContentView
	 * overloads that take a View.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> type = getClass(); type != FinalActivity.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = findViewById(viewInject.id());
				// Fields that are not views, or not of the found view's type, are left alone.
				if (view == null || !field.getType().isInstance(view)) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					Log.e("FinalActivity", "cannot inject " + field.getName(), e);
				}
			}
		}
	}
}
