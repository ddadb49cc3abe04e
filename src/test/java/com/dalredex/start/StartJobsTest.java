/*
 * Runs the launcher screen under Robolectric in two states. With nothing stored, it must save a
 * default AppConfig and open the guide, whose last page still leads to login after the guide is
 * rebuilt. With a config already stored, it must open login and close itself. launch and next come
 * from AppTest; the tests use them to start a screen and to fetch the screen opened after it.
 */
package com.dalredex.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.GuideActivity;
import com.dalredex.activity.LoginActivity;
import com.dalredex.activity.SplashActivity;
import com.dalredex.bean.AppConfig;
import com.dalredex.dao.AppConfigDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** S0a, S0b: what the launcher screen opens on a first and on a later run. */
public class StartJobsTest extends AppTest {

	@Test
	public void firstRunSavesTheDefaultConfigAndShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
		launch(SplashActivity.class);
		GuideActivity guide = next(GuideActivity.class);
		AppConfig config = AppConfigDao.getAppConfig();
		assertTrue(config.isShowGuide() && config.isAutoLogin() && config.isRememberPwd());

		// Rebuilt by the system on its last page (a rotation), the guide keeps that page's button.
		ActivityController<GuideActivity> shown = Robolectric.buildActivity(GuideActivity.class, guide.getIntent()).setup();
		ViewPager pages = (ViewPager) shown.get().findViewById(R.id.vpGuide);
		// The last page's index is the page count minus one, for example 3 for four pages; the
		// idle that follows lets the pager settle there before the rebuild.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idleFor(1000);
		guide = shown.recreate().get();
		pages = (ViewPager) guide.findViewById(R.id.vpGuide);
		idleFor(1000);
		View go = null;
		// The pager holds several pages as children, and only the last page shows btnGo, so the
		// loop keeps the visible button it finds; if none is visible, go stays null and the
		// assertion fails.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View button = pages.getChildAt(i).findViewById(R.id.btnGo);
			go = button.getVisibility() == View.VISIBLE ? button : go;
		}
		assertNotNull("the last page's button", go);
		go.performClick();
		next(LoginActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunWithoutStoredCredentialsOpensLogin() throws Exception {
		AppConfig config = new AppConfig();
		config.setShowGuide(true);
		config.setAutoLogin(true);
		config.setRememberPwd(true);
		AppConfigDao.insert(config);
		SplashActivity splash = launch(SplashActivity.class);
		next(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}
}
