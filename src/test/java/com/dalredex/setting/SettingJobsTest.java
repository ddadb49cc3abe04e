/*
 * Walks the settings screens after a login: it toggles preferences, checks what they persist
 * through AppConfigDao, and checks how the splash screen then routes a logged-out start. Each
 * check reopens the screen it needs from the settings page that settings() returns.
 */
package com.dalredex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AboutActivity;
import com.dalredex.activity.GenericSettingActivity;
import com.dalredex.activity.GuideActivity;
import com.dalredex.activity.HelpActivity;
import com.dalredex.activity.LoginActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.SplashActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.AppConfig;
import com.dalredex.dao.AppConfigDao;

import org.junit.Test;

/** Preferences (S1), help (S2) and about (S3); ChooseUserTypeActivity's update and feedback checks (S4) run in every login. */
public class SettingJobsTest extends AppTest {

	/**
	 * Creates and logs in one account, then opens the settings page from the hub.
	 */
	private SettingActivity settings() throws Exception {
		account("小明同学", "13800000001", "secret1");
		click(login("13800000001", "secret1"), R.id.rlSetting);
		return next(SettingActivity.class);
	}

	@Test
	public void preferencesAreStoredAndSplashStopsLoggingInByItself() throws Exception {
		// the first start stores the default preferences: everything on
		launch(SplashActivity.class);
		// Runs 500 ms of the splash screen's queued work so that it moves on to the guide, as a
		// first start does.
		idleFor(500);
		next(GuideActivity.class);
		click(settings(), R.id.trLayoutSettingAll);
		GenericSettingActivity preferences = next(GenericSettingActivity.class);
		CheckBox autoLogin = (CheckBox) preferences.findViewById(R.id.cbAutoLogin);
		assertTrue(autoLogin.isChecked());
		// without a remembered password there is no auto-login either
		click(preferences, R.id.rlPassword);
		// Turning the password off also unchecks auto-login, and the voice row is turned off too,
		// so all three stored flags end up false.
		click(preferences, R.id.rlPlayVoice);
		assertFalse(autoLogin.isChecked());
		AppConfig stored = AppConfigDao.getAppConfig();
		assertFalse(stored.isRememberPwd() || stored.isAutoLogin() || stored.isPlayVoice());

		// Marks the app as logged out, so the next splash must choose between auto-login and the
		// login page; with auto-login off it shows LoginActivity.
		DalreDexApplication.setLogin(false);
		launch(SplashActivity.class);
		idleFor(500);
		next(LoginActivity.class);
	}

	@Test
	public void helpAndAboutPagesOpenFromTheSettings() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.trHelp);
		WebView help = (WebView) next(HelpActivity.class).findViewById(R.id.wbHelp);
		// The help page is a WebView, so the test checks the URL it last loaded rather than its
		// content.
		assertEquals("http://app.example/templates/default/weixin/direction.html", shadowOf(help).getLastLoadedUrl());
		click(settings, R.id.trLayoutAbout);
		assertEquals("版本 1.0", ((TextView) next(AboutActivity.class).findViewById(R.id.tvVersion)).getText().toString());
	}
}
