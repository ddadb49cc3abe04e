/*
 * Drives the account screens through Robolectric. Each test clicks views by id, types into fields
 * and takes the activity each step starts with next(). It then checks what the app left in its
 * DAOs, in the server's account record, in the scheduled alarms and in the latest toast. The
 * record returned by account() is shared with the server, so a test can read fields the app
 * changed on it (password, role) and can set fields (car details) before the app asks for them.
 * Static holders such as TempBeanHolder and ClientConnection outlive a screen, which is why the
 * registration paths clear the register bean first.
 */
package com.dalredex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.ChangePasswordActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.CompleteDriverInfoActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.ForgetPasswordActivity;
import com.dalredex.activity.LoginActivity;
import com.dalredex.activity.PassengerMainActivity;
import com.dalredex.activity.Register1Activity;
import com.dalredex.activity.Register2Activity;
import com.dalredex.activity.Register3Activity;
import com.dalredex.activity.RegisterProtocolActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.SplashActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.LoginUser;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UnReadMsgCountDao;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.server.SmsGateway;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** A1-A8: register, log in, auto-login, passwords, log out, quit and the role, through the real screens. */
public class AccountJobsTest extends AppTest {

	@Test
	public void registerWithPhoneCodePasswordAndNicknameLogsIn() throws Exception {
		// The stored configuration starts with auto-login off; the last assertion shows that the
		// finished registration turns it on.
		config(false);
		// Clears any register bean left in the static holder, so step one starts without an
		// earlier run's phone or code.
		TempBeanHolder.setRegisterBean(null);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvRegister);
		Register1Activity step1 = next(Register1Activity.class);
		// The protocol screen opens on top of step one, which stays alive and is filled in
		// afterwards.
		click(step1, R.id.tvProtocol);
		RegisterProtocolActivity protocol = next(RegisterProtocolActivity.class);
		assertEquals(protocol.getString(R.string.register_protocol_content), text(protocol, R.id.tvProtocol));
		type(step1, R.id.etPhone, "13800000001");
		((CheckBox) step1.findViewById(R.id.cbProtocol)).setChecked(true);
		click(step1, R.id.btnExperience);
		Register2Activity step2 = next(Register2Activity.class);
		// The code is read from the SMS gateway after step one requested it; a phone that never
		// got one yields null, as the refusal test shows.
		type(step2, R.id.etVerificationCode, SmsGateway.lastCode("13800000001"));
		type(step2, R.id.etPassword, "secret1");
		click(step2, R.id.btnExperience);
		Register3Activity step3 = next(Register3Activity.class);
		type(step3, R.id.etUserName, "小明同学");
		click(step3, R.id.btnExperience);
		next(ChooseUserTypeActivity.class);

		// The server's record holds what the three steps sent, while the app's own tables hold the
		// uid the server assigned and the password kept for later auto-login.
		var account = server.findUser("13800000001");
		assertEquals("小明同学", account.nickname);
		assertEquals("secret1", account.password);
		assertEquals(account.uid, UserDao.getInstance().getLoginUser().getUid());
		assertEquals("secret1", LoginUserDao.getInstance().getLoginUser().getPassword());
		assertTrue(AppConfigDao.getAppConfig().isAutoLogin());
	}

	@Test
	public void logInStoresTheUserTheLoginAndTheUnreadCounts() throws Exception {
		var account = account("老王", "13800000002", "secret2");
		account.n1 = 3;
		account.n3 = 1;
		ChooseUserTypeActivity hub = login("13800000002", "secret2");

		assertTrue(DalreDexApplication.isLogin());
		assertEquals(account.sessionkey, UserDao.getInstance().getLoginUser().getSessionKey());
		assertEquals("secret2", LoginUserDao.getInstance().getLoginUser().getPassword());
		assertEquals(1, UnReadMsgCountDao.getInstance().getAllUnReadMsgCounts().get(0).getN3());
		assertEquals("3", text(hub, R.id.tvPassengerTip));
		// The report travels over the socket after login returns, so the test polls for it before
		// checking that the server sees the user online.
		waitFor("the position report", () -> server.received(2013).size() == 1);
		assertTrue(server.online(account.uid));
		// A completed login leaves exactly two alarms scheduled; the logout and quit tests check
		// that they are all cancelled again.
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	@Test
	public void startWithStoredCredentialsLogsInByItself() throws Exception {
		var account = account("老张", "13800000003", "secret3");
		// Auto-login needs both the configuration flag and a stored username and password; the
		// splash screen then reaches the hub without showing the login screen.
		config(true);
		LoginUser stored = new LoginUser();
		stored.setUsername("13800000003");
		stored.setPassword("secret3");
		LoginUserDao.getInstance().insertUser(stored);
		launch(SplashActivity.class);
		next(ChooseUserTypeActivity.class);
		assertEquals(account.sessionkey, UserDao.getInstance().getLoginUser().getSessionKey());
	}

	@Test
	public void forgottenPasswordIsResetBySmsCodeAndTheOldOneRefused() throws Exception {
		account("阿强", "13800000004", "oldpass");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tvForgetPassword);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.etPhone, "13800000004");
		click(forget, R.id.btnVerifyCode);
		// The code is sent asynchronously, so it is read only once the success toast shows.
		waitFor("the code sent", () -> forget.getString(R.string.verify_code_suc).equals(ShadowToast.getTextOfLatestToast()));
		type(forget, R.id.etVerificationCode, SmsGateway.lastCode("13800000004"));
		type(forget, R.id.etPassword, "newpass");
		click(forget, R.id.btnSubmit);

		// The old password is refused: UserPasswordErrorHandler reopens login and closes the failed one.
		login = next(LoginActivity.class);
		type(login, R.id.etUserName, "13800000004");
		type(login, R.id.etPassword, "oldpass");
		click(login, R.id.btnLogin);
		next(LoginActivity.class);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertFalse(DalreDexApplication.isLogin());
		// login() with the new password must reach the hub, which shows the reset was stored on
		// the server.
		login("13800000004", "newpass");
	}

	@Test
	public void changedPasswordLeadsToLogin() throws Exception {
		var account = account("阿芳", "13800000005", "oldpass");
		click(login("13800000005", "oldpass"), R.id.rlSetting);
		click(next(SettingActivity.class), R.id.trLayoutResetPwd);
		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		type(change, R.id.etPassword, "newpass");
		type(change, R.id.etPasswordConfirmation, "newpass");
		// The header's right button submits the change; success returns to the login screen with
		// the socket closed.
		click(change, R.id.imgBtnHeaderRight);
		next(LoginActivity.class);
		assertEquals("newpass", account.password);
		assertNull(ClientConnection.getNbc());
	}

	@Test
	public void logOutForgetsThePasswordStopsTheHeartbeatAndCloses() throws Exception {
		var account = account("阿伟", "13800000006", "secret6");
		click(login("13800000006", "secret6"), R.id.rlSetting);
		click(next(SettingActivity.class), R.id.btnLogout);
		next(LoginActivity.class);
		// Logging out keeps the username for the next login but blanks the stored password, so no
		// auto-login can follow.
		assertEquals("13800000006", LoginUserDao.getInstance().getLoginUser().getUsername());
		assertEquals("", LoginUserDao.getInstance().getLoginUser().getPassword());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertNull(ClientConnection.getNbc());
		// The server learns of the closed socket asynchronously, so its online state is polled.
		waitFor("the server to lose the connection", () -> !server.online(account.uid));
	}

	@Test
	@Config(shadows = KilledProcess.class)
	public void backTwiceOnTheHubQuits() throws Exception {
		account("阿杰", "13800000007", "secret7");
		ChooseUserTypeActivity hub = login("13800000007", "secret7");
		// The first back press only shows the toast and keeps the session.
		hub.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(DalreDexApplication.isLogin());
		try {
			// The second back press runs the quit path up to killProcess, whose exception leaves
			// onBackPressed. The asserts after the catch show that the logout, the closing of the
			// link, the cancelling of the alarms and the finishing all happen before the kill.
			hub.onBackPressed();
			fail("the process was not killed");
		} catch (KilledProcess.Killed killed) {
			assertEquals(android.os.Process.myPid(), killed.pid);
		}
		assertFalse(DalreDexApplication.isLogin());
		assertNull(ClientConnection.getNbc());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void chosenRoleIsSavedAndOpensItsHome() throws Exception {
		var account = account("阿明", "13800000008", "secret8");
		click(login("13800000008", "secret8"), R.id.rlPassenger);
		next(PassengerMainActivity.class);
		// Role 1 is what choosing passenger stores on the server record, with the matching name
		// kept in shared preferences.
		assertEquals(1, account.role);
		assertEquals("Passenger", SharedPreferencesUtil.getUserType(RuntimeEnvironment.getApplication()));

		// The hub is relaunched without a new login because the session is still stored. A driver
		// without car details is sent to complete them first.
		click(launch(ChooseUserTypeActivity.class), R.id.rlDriver);
		next(CompleteDriverInfoActivity.class);
		assertEquals(2, account.role);
		assertEquals("Driver", SharedPreferencesUtil.getUserType(RuntimeEnvironment.getApplication()));

		// With class, colour and number on the server record, the same choice now opens the
		// driver's home.
		account.carClass = "大众";
		account.carColor = "白色";
		account.carNum = "浙B12345";
		click(launch(ChooseUserTypeActivity.class), R.id.rlDriver);
		next(DriverMainActivity.class);
	}

	/** The error paths besides the wrong password (UserPasswordErrorHandler), which the reset above shows. */
	@Test
	public void emptyFieldKnownPhoneAndWrongCodeAreRefused() throws Exception {
		account("老李", "13800000009", "secret9");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.etUserName, "13800000009");
		click(login, R.id.btnLogin);
		// An empty password is refused on the spot, before anything goes to the server.
		assertEquals(login.getString(R.string.username_password_null), ShadowToast.getTextOfLatestToast());

		TempBeanHolder.setRegisterBean(null);
		Register1Activity step1 = launch(Register1Activity.class);
		((CheckBox) step1.findViewById(R.id.cbProtocol)).setChecked(true);
		type(step1, R.id.etPhone, "13800000009");
		click(step1, R.id.btnExperience);
		// A phone that already has an account is refused, and no SMS code is sent for it.
		waitFor("the phone refused", () -> ErrorCode.PHONE_EXIST.getMessage().equals(ShadowToast.getTextOfLatestToast()));
		assertNull(SmsGateway.lastCode("13800000009"));

		type(step1, R.id.etPhone, "13800000010");
		click(step1, R.id.btnExperience);
		Register2Activity step2 = next(Register2Activity.class);
		// Once the first countdown is over, a resend starts the next one.
		idleFor(60000);
		Button resend = (Button) step2.findViewById(R.id.btnVerifyCode);
		assertTrue(resend.isEnabled());
		resend.performClick();
		assertFalse(resend.isEnabled());
		// A wrong code passes step two; only the final submit on step three has the server refuse
		// it, creating no user and starting no screen.
		type(step2, R.id.etVerificationCode, "0000000");
		type(step2, R.id.etPassword, "secret10");
		click(step2, R.id.btnExperience);
		Register3Activity step3 = next(Register3Activity.class);
		type(step3, R.id.etUserName, "小李同学");
		click(step3, R.id.btnExperience);
		waitFor("the code refused", () -> ErrorCode.VERIFICATION_CODE_ERROR.getMessage().equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.findUser("13800000010"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(step3.isFinishing());
		// Back on step three returns to step two.
		step3.onBackPressed();
		next(Register2Activity.class);
	}

	/** The configuration the first run leaves, with auto-login as given. */
	private static void config(boolean autoLogin) {
		AppConfig config = new AppConfig();
		config.setShowGuide(true);
		config.setRememberPwd(true);
		config.setAutoLogin(autoLogin);
		AppConfigDao.insert(config);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow of the application's AlarmManager, looked up afresh on each call.
	 */
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The quit kills the process, then calls System.exit: here the kill ends the call, not the JVM. */
	@Implements(android.os.Process.class)
	public static class KilledProcess extends ShadowProcess {

		@Implementation
		protected static void killProcess(int pid) {
			throw new Killed(pid);
		}

		static class Killed extends RuntimeException {
			/**
			 * Carries the pid passed to killProcess, so the test can check that the app killed its
			 * own process.
			 */
			final int pid;

			Killed(int pid) {
				this.pid = pid;
			}
		}
	}
}
