/*
 * Drives the driver setup and certification screens end to end under Robolectric. Each test
 * creates an account through the inherited helpers, logs in and walks the screens by clicks, then
 * checks both the text on screen and what the test server recorded. Photo rows go through photo,
 * which picks the camera entry in the chooser, writes a small JPEG where the camera intent asked
 * and hands the result back. The MediaScanner provider is registered under the MediaStore
 * authority before every test, so the scan call made for that file is answered. Server answers
 * arrive asynchronously, so checks poll with waitFor, and a review made on CertApi is only seen
 * after relaunching a screen.
 */
package com.dalredex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AuthActivity;
import com.dalredex.activity.CarBrandListActivity;
import com.dalredex.activity.CarColorListActivity;
import com.dalredex.activity.CarInfoActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.CompleteDriverInfoActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.JoinAllianceActivity;
import com.dalredex.activity.PersonalCenterActivity;
import com.dalredex.activity.UserInfoActivity;
import com.dalredex.activity.VCertificationActivity;
import com.dalredex.activity.VCertificationJoinActivity;
import com.dalredex.activity.VProtocolActivity;
import com.dalredex.server.CertApi;
import com.dalredex.server.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Driver setup and certification jobs (D1-D4). */
public class DriverSetupJobsTest extends AppTest {

	/** Clicks a row that opens the photo chooser, takes "拍照" and answers as the camera: a picture at EXTRA_OUTPUT. */
	private static File photo(Activity activity, int row) throws Exception {
		// Defaults to a successful capture.
		return photo(activity, row, Activity.RESULT_OK);
	}

	/**
	 * Returns the written file so a caller can later check whether the app deleted it.
	 */
	private static File photo(Activity activity, int row, int result) throws Exception {
		click(activity, row);
		// Item 1 is the camera entry; item 0, used by the V-alliance test, opens the gallery
		// instead.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path comes from the Uri the app put into EXTRA_OUTPUT, so the test writes exactly
		// where the app will read.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The app's folder may not exist yet, and the file can only be written once its parent
		// does.
		file.getParentFile().mkdirs();
		// A real 40 by 30 bitmap compressed to JPEG gives the app a decodable image rather than an
		// empty file.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result is delivered only after the file is complete, with null data as a camera that
		// writes to EXTRA_OUTPUT gives. With RESULT_CANCELED the file is still left on disk.
		shadowOf(activity).receiveResult(camera, result, null);
		return file;
	}

	/** The device's media scanner, which a camera intent with a file Uri consults: it keeps the file's Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, the answer carries the file Uri of arg under EXTRA_STREAM; the
			// other overrides store and return nothing.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaScanner() {
		// Runs before every test, so any call the app routes to the MediaStore authority reaches
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	private static String text(Activity activity, int id) {
		// Works for any TextView, including the EditText holding the plate number.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void enterTheCar() throws Exception {
		// The returned User is read after submit to check the plate, brand and colour the server
		// stored.
		User driver = account("老王", "13800000001", "secret1");
		click(login("13800000001", "secret1"), R.id.rlDriver);
		CompleteDriverInfoActivity info = next(CompleteDriverInfoActivity.class);
		type(info, R.id.etPlateNum, "浙B12345");
		click(info, R.id.lLayoutTaxiType);
		CarBrandListActivity brands = next(CarBrandListActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.lvCarBrand);
		View letters = brands.findViewById(R.id.lVLetter);
		// Touches at height × 6.5 / 27, the middle of band 6 of 27 equal bands; with a height of
		// 270 that is y = 65, inside the band from 60 to 70. The list is expected to scroll so
		// that position 7 is first.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 6.5f / 27, 0));
		idleFor(100);
		assertEquals(7, list.getFirstVisiblePosition());
		// Clicks position 7 with id 7 and a null view, choosing the row the letter scrolled to.
		list.performItemClick(null, 7, 7);
		info = next(CompleteDriverInfoActivity.class);
		assertEquals("丰田", text(info, R.id.tvTaxiType));
		click(info, R.id.lLayoutTaxiColor);
		CarColorListActivity colors = next(CarColorListActivity.class);
		((ListView) colors.findViewById(R.id.lvCarColor)).performItemClick(null, 1, 1);
		info = next(CompleteDriverInfoActivity.class);
		assertEquals("黑色", text(info, R.id.tvTaxiColor));
		assertEquals("浙B12345", text(info, R.id.etPlateNum));
		click(info, R.id.btnSubmit);
		JoinAllianceActivity join = next(JoinAllianceActivity.class);
		// One assert covers all three stored fields, joined by spaces.
		assertEquals("丰田 黑色 浙B12345", driver.carClass + " " + driver.carColor + " " + driver.carNum);
		click(join, R.id.btnJump);
		next(DriverMainActivity.class);
		// Opened for editing with the personal centre's action, the screen loads the stored car.
		final CompleteDriverInfoActivity edit = launch(CompleteDriverInfoActivity.class, new Intent("fromPersonal"));
		// The stored car arrives asynchronously, so the plate is polled before the brand is read.
		waitFor("the stored car", () -> text(edit, R.id.etPlateNum).equals("浙B12345"));
		assertEquals("丰田", text(edit, R.id.tvTaxiType));
		// Left, the brand list takes its letter overlay with it at once: the system looks for
		// leaked windows right after onDestroy, before the queue runs.
		ActivityController<CarBrandListActivity> left = Robolectric.buildActivity(CarBrandListActivity.class, brands.getIntent()).setup();
		left.destroy();
		// WindowManagerGlobal's private mViews lists every attached window, so a view whose
		// context is still the destroyed activity would be a leaked overlay.
		for (View view : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
			assertFalse(view.getContext() == left.get());
		}
	}

	@Test
	public void viewACar() throws Exception {
		// Car fields set on the account before login are what the server serves; the other user
		// has only a brand.
		User me = account("小周", "13800000004", "secret4");
		me.carClass = "大众";
		me.carNum = "浙B54321";
		me.carColor = "白色";
		User other = account("小赵", "13800000005", "secret5");
		other.carClass = "本田";
		login("13800000004", "secret4");
		click(launch(PersonalCenterActivity.class), R.id.rtLayoutMyCar);
		final CarInfoActivity mine = next(CarInfoActivity.class);
		waitFor("my car", () -> text(mine, R.id.tvCarPln).equals("车牌号: 浙B54321"));
		assertEquals("车品牌: 大众", text(mine, R.id.tvCarType));
		assertEquals("车颜色: 白色", text(mine, R.id.tvCarColor));
		// The uid2 extra selects the other user's profile instead of one's own.
		UserInfoActivity profile = launch(UserInfoActivity.class, new Intent().putExtra("uid2", other.uid));
		// The count must exceed one, not merely be non-zero, before the car row is clicked.
		waitFor("the profile", () -> server.received(2001).size() > 1);
		click(profile, R.id.rtLayoutMyCar);
		final CarInfoActivity theirs = next(CarInfoActivity.class);
		waitFor("the other car", () -> text(theirs, R.id.tvCarType).equals("车品牌: 本田"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void joinTheVAlliance() throws Exception {
		User driver = account("老王", "13800000001", "secret1");
		driver.role = 2;
		ChooseUserTypeActivity hub = login("13800000001", "secret1");
		click(hub, R.id.rlCertification);
		VCertificationActivity status = next(VCertificationActivity.class);
		waitFor("the status", () -> server.received(2028).size() > 0);
		click(status, R.id.btnAppeal);
		final VCertificationJoinActivity join = next(VCertificationJoinActivity.class);
		waitFor("the statuses", () -> server.received(2029).size() > 0);
		// The licence from the gallery, before anything has made the app's folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dalredex").exists());
		// The picked licence sits in the cache directory, so the gallery path never depends on the
		// app's own folder.
		File picked = new File(join.getCacheDir(), "licence.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(join, R.id.lLDrive);
		// Item 0 is the gallery, whose result carries the picked file as the Intent's data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(join).getNextStartedActivity();
		shadowOf(join).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("the licence to wait for review", () -> text(join, R.id.tvDriveStatus).equals("驾驶认证 (审核中)"));
		click(join, R.id.tvProtocol);
		VProtocolActivity protocol = next(VProtocolActivity.class);
		assertEquals(protocol.getString(R.string.v_chezhu_protocol), text(protocol, R.id.tvProtocol));
		((CheckBox) join.findViewById(R.id.cbProtocol)).setChecked(true);
		// Submit is clicked only after the protocol box is checked.
		click(join, R.id.btnSubmit);
		final VCertificationActivity applied = next(VCertificationActivity.class);
		assertEquals("申请加入V认证联盟成功", ShadowToast.getTextOfLatestToast());
		Button appeal = (Button) applied.findViewById(R.id.btnAppeal);
		waitFor("the application to show", () -> appeal.getText().toString().equals("审核中"));
		assertFalse(appeal.isEnabled());
		// The review is made directly on the server, so the open screen does not change and a
		// fresh one is launched to show membership.
		assertTrue(server.area(CertApi.class).reviewAlliance(driver.uid, true));
		final Button member = (Button) launch(VCertificationActivity.class).findViewById(R.id.btnAppeal);
		waitFor("the membership", () -> member.getText().toString().equals("已加入V认证联盟"));
		// A stale session and then a dropped retried upload: the user is told.
		VCertificationJoinActivity again = launch(VCertificationJoinActivity.class);
		// The session key the app holds goes stale, so its next upload needs a re-login before the
		// retry.
		server.newSession(driver);
		// From here every 2031 upload throws, so the retry after the re-login fails as well.
		server.upload(2031, request -> {
			throw new LinkageError("connection dropped");
		});
		click(again, R.id.lLDrive);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("the failure", () -> "照片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void certifyIdentityItems() throws Exception {
		User user = account("小李", "13800000002", "secret2");
		login("13800000002", "secret2");
		click(launch(PersonalCenterActivity.class), R.id.rtLayoutCertification);
		final AuthActivity auth = next(AuthActivity.class);
		// A disabled phone row is the sign that the statuses have been loaded.
		waitFor("the statuses", () -> !auth.findViewById(R.id.rlPhone).isEnabled());
		// Each pair is a clickable row and the status text it updates.
		int[][] rows = { { R.id.rlIC, R.id.tvICStatus }, { R.id.rlCar, R.id.tvCarStatus },
				{ R.id.rlInstance, R.id.tvInstanceStatus }, { R.id.rlDrive, R.id.tvDriveStatus } };
		for (final int[] row : rows) {
			photo(auth, row[0]);
			waitFor("the photo to wait for review", () -> text(auth, row[1]).equals("(审核中)"));
			// While an item waits for review its row cannot be clicked again.
			assertFalse(auth.findViewById(row[0]).isEnabled());
		}
		click(auth, R.id.rlCompany);
		AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(email).getView()).setText("li@example.com");
		// In this dialog the negative button is the one that submits.
		email.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the e-mail to wait for review", () -> text(auth, R.id.tvCompanyStatus).equals("(审核中)"));
		assertEquals("li@example.com", user.email);
		// After one approval and one rejection, a fresh screen shows the rejected row clickable
		// again for a new photo, while the other stays disabled.
		assertTrue(server.area(CertApi.class).review(user.uid, 6, true));
		assertTrue(server.area(CertApi.class).review(user.uid, 8, false));
		final AuthActivity again = launch(AuthActivity.class);
		waitFor("the reviews", () -> text(again, R.id.tvDriveStatus).equals("(审核未通过)"));
		assertFalse(again.findViewById(R.id.rlCar).isEnabled());
		assertTrue(again.findViewById(R.id.rlDrive).isEnabled());
	}

	@Test
	public void errorPaths() throws Exception {
		// A plate that is not 7 characters is refused before anything is sent.
		User zhang = account("老张", "", "secret3");
		// The account has an empty phone number, so login uses the name.
		login("老张", "secret3");
		CompleteDriverInfoActivity info = launch(CompleteDriverInfoActivity.class);
		// Six characters, one short of the seven a plate needs (the plate accepted in enterTheCar
		// has seven).
		type(info, R.id.etPlateNum, "浙B1234");
		click(info, R.id.btnSubmit);
		assertEquals(info.getString(R.string.plate_num_null), ShadowToast.getTextOfLatestToast());
		// No 2024 request is recorded, so the check happens on the device.
		assertTrue(server.received(2024).isEmpty());
		// A stale session key: the upload is refused (1002), the app logs in again and the retry goes through.
		final AuthActivity auth = launch(AuthActivity.class);
		waitFor("the statuses", () -> server.received(2029).size() > 0);
		// A new session makes the key the auth screen holds stale before the photo is sent.
		server.newSession(zhang);
		photo(auth, R.id.rlIC);
		waitFor("the retried photo to wait for review", () -> text(auth, R.id.tvICStatus).equals("(审核中)"));
		// The phone row shows no waiting state: a second phone photo is refused (-105) again after the re-login.
		photo(auth, R.id.rlPhone);
		waitFor("the phone photo", () -> server.received(2029).size() == 3);
		photo(auth, R.id.rlPhone);
		waitFor("the refusal", () -> "照片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.received(1002).size());
		// A dropped upload, first or retried after the re-login, closes the dialog, removes the picture and says so.
		server.upload(2031, request -> {
			throw new LinkageError("connection dropped");
		});
		// The toast count is taken first so that each of the two failures below must add its own
		// toast.
		int toasts = ShadowToast.shownToastCount();
		server.newSession(zhang);
		photo(auth, R.id.rlInstance);
		waitFor("the retry's failure", () -> ShadowToast.shownToastCount() > toasts);
		// The file is kept so the deletion after the failed upload can be checked.
		File picture = photo(auth, R.id.rlCar);
		waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("照片上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(picture.exists());
		// The camera cancelled while an earlier picture is on disk: nothing is sent.
		photo(auth, R.id.rlCar, Activity.RESULT_CANCELED);
		// No progress dialog is left showing after the cancel.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
