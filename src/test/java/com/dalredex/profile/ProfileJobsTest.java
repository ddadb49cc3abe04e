/*
 * Runs the profile screens against AppTest's server. A logged-in account opens its personal centre
 * from the settings, changes its avatar through the gallery and crop results, edits its nickname
 * and gender, and picks a home area from the city list. openProfile() must run first: it sets the
 * me field, the server's user with known mileage, score, balance and area, which the tests then
 * read back. pickAvatar() answers the screen's gallery and crop requests itself through the
 * screen's shadow, so no other app is involved.
 */
package com.dalredex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.CityChooseActivity;
import com.dalredex.activity.PersonalCenterActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.SignatureActivity;
import com.dalredex.server.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile jobs U1-U4: view the profile, change the avatar, edit the fields, choose the home area. */
public class ProfileJobsTest extends AppTest {

	private User me;

	private PersonalCenterActivity openProfile() throws Exception {
		me = account("小明同学", "13800000001", "secret1");
		// 12.5 km is shown as "12公里", with the fraction dropped. The balance of 30 is shown as
		// "30.0".
		me.mileage = 12.5;
		me.score = 4;
		me.balance = 30;
		// Setting validate to 1 makes the imgV badge visible.
		me.validate = 1;
		me.province = "浙江省";
		me.city = "宁波市";
		me.area = "鄞州区";
		ChooseUserTypeActivity hub = login("13800000001", "secret1");
		click(hub, R.id.rlSetting);
		click(next(SettingActivity.class), R.id.trLayoutPersonalCenter);
		final PersonalCenterActivity profile = next(PersonalCenterActivity.class);
		// The profile loads from the server, so the test waits until the user name is filled in.
		waitFor("the profile", () -> text(profile, R.id.tvUserName).length() > 0);
		return profile;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myProfileShowsMileageScoreMedalsAndBalance() throws Exception {
		PersonalCenterActivity profile = openProfile();
		assertEquals("小明同学", text(profile, R.id.tvNickName));
		assertEquals("12公里", text(profile, R.id.tvmileage));
		assertEquals("13800000001", text(profile, R.id.tvPhone));
		assertEquals("浙江省宁波市鄞州区", text(profile, R.id.tvHome));
		assertEquals("30.0", text(profile, R.id.tvMyAccount));
		// The score of 4 becomes the rating bar's progress.
		assertEquals(4, ((RatingBar) profile.findViewById(R.id.rbAssess)).getProgress());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.imgV).getVisibility());
		// the phone certification is the one medal passed
		assertEquals(View.VISIBLE, profile.findViewById(R.id.imgRz3).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.imgRz1).getVisibility());
	}

	/** Picks a red square from the gallery and crops it. */
	private static void pickAvatar(PersonalCenterActivity profile) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Bitmap square = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		// A 150×150 image whose width is checked later, after the avatar comes back from the
		// server.
		square.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		click(profile, R.id.imgHeader);
		// The first entry of the avatar menu opens the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(profile);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Gives the gallery's result as a file URI. The screen must then ask for a crop of that
		// picture.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap itself under "data", decoded from the same file.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
	}

	@Test
	public void newAvatarIsUploadedAndServedBack() throws Exception {
		PersonalCenterActivity profile = openProfile();
		pickAvatar(profile);
		// The server's user gets a face only once the upload has finished.
		waitFor("the avatar upload", () -> !me.face.isEmpty());

		// the profile shown again loads the avatar from the server
		click(profile, R.id.imgBtnHeaderLeft);
		click(next(SettingActivity.class), R.id.trLayoutPersonalCenter);
		final ImageView header = (ImageView) next(PersonalCenterActivity.class).findViewById(R.id.imgHeader);
		// The reopened profile must fetch the picture from the server and show it at its full 150
		// px width.
		waitFor("the avatar", () -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void avatarWithoutItsFolderIsNotSentAndAnEndedSessionLogsInAgain() throws Exception {
		PersonalCenterActivity profile = openProfile();
		Field avatar = PersonalCenterActivity.class.getDeclaredField("headerImgName"); // set once per class loader
		avatar.setAccessible(true);
		// The avatar is saved into this folder before it is uploaded. Deleting the folder makes
		// the save fail.
		File folder = new File((String) avatar.get(null)).getParentFile();
		FileUtils.deleteDirectory(folder);
		pickAvatar(profile);
		// The screen closes its progress dialog and sends nothing, so the server's face stays
		// empty.
		waitFor("the saving given up", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(me.face.isEmpty());

		// the session ended elsewhere: after a new login the avatar goes up while the screen goes on
		folder.mkdirs();
		// A session key the server does not know, so the next upload must log in again before it
		// succeeds.
		me.sessionkey = "ended elsewhere";
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean uploading = new AtomicBoolean(), held = new AtomicBoolean();
		server.upload(2003, request -> {
			uploading.set(true);
			// Holds the upload for up to 3 seconds until the test releases it. held ends up true
			// only if that wait timed out, which happens when the screen stayed blocked and the
			// test could not reach release.countDown() in time.
			held.set(!release.await(3, TimeUnit.SECONDS));
			request.user.face = request.files.get("faceFile");
			return null;
		});
		pickAvatar(profile);
		waitFor("the upload after a new login", uploading::get);
		release.countDown();
		waitFor("the avatar stored", () -> !me.face.isEmpty());
		assertFalse("the screen waited for the upload", held.get());
	}

	@Test
	public void nicknameAndGenderAreEdited() throws Exception {
		PersonalCenterActivity profile = openProfile();
		click(profile, R.id.llLayoutUserName);
		SignatureActivity editor = next(SignatureActivity.class);
		type(editor, R.id.etSignature, "大明同学");
		click(editor, R.id.imgBtnHeaderRight);
		final PersonalCenterActivity shown = next(PersonalCenterActivity.class);
		waitFor("the new nickname", () -> text(shown, R.id.tvNickName).equals("大明同学"));
		assertEquals("大明同学", me.nickname);

		click(shown, R.id.rtLayoutGender);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The female choice is stored as gender 2 and shown as "女".
		dialog.findViewById(R.id.rbFemale).performClick();
		waitFor("the gender", () -> text(shown, R.id.tvGender).equals("女"));
		assertEquals(2, me.gender);
	}

	@Test
	public void homeAreaIsChosenFromTheCityList() throws Exception {
		click(openProfile(), R.id.rtLayoutHome);
		CityChooseActivity cities = next(CityChooseActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.lvCity);
		for (String name : new String[] { "广东省", "深圳市", "南山区" }) {
			int position = 0;
			// Looks up each name's position in the current list. Each click moves the list down
			// one level, from province to city to district.
			while (!list.getItemAtPosition(position).equals(name)) {
				position++;
			}
			list.performItemClick(null, position, position);
		}
		final PersonalCenterActivity profile = next(PersonalCenterActivity.class);
		// The three chosen levels are joined without separators.
		waitFor("the home area", () -> text(profile, R.id.tvHome).equals("广东省深圳市南山区"));
		assertEquals("深圳市", me.city);
	}

	@Test
	public void tooShortNicknameIsRefused() throws Exception {
		click(openProfile(), R.id.llLayoutUserName);
		SignatureActivity editor = next(SignatureActivity.class);
		// An empty nickname is shorter than the 3-character minimum in the toast.
		type(editor, R.id.etSignature, "");
		click(editor, R.id.imgBtnHeaderRight);
		waitFor("the refusal", () -> "昵称至少3个字符".equals(ShadowToast.getTextOfLatestToast()));
		// The refused edit left the server's nickname unchanged.
		assertEquals("小明同学", me.nickname);
	}
}
