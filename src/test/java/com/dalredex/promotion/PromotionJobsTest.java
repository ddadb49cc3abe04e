/*
 * Drives the promotion screens through the UI as a logged-in user would, starting from the hub
 * that hub() returns after creating and logging in one account. A share is detected by scanning
 * Robolectric's captured log for the share link. Screen launches that the test does not follow are
 * read off the application's queue of started intents. Tab hosts expose their content screen
 * through the local activity manager, so taps go to that inner activity.
 */
package com.dalredex.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AccountManagerActivity;
import com.dalredex.activity.AuthActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.CouponActivity;
import com.dalredex.activity.RankingActivity;
import com.dalredex.activity.RecommendActivity;
import com.dalredex.activity.RecommendTabActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.UserInfoActivity;
import com.dalredex.server.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Coupons and recommending (W5, W6) and the leaderboards (K1). */
public class PromotionJobsTest extends AppTest {

	/**
	 * Registers the account before logging in with the same phone and password, and returns the
	 * screen the login lands on.
	 */
	private ChooseUserTypeActivity hub() throws Exception {
		account("小明同学", "13800000001", "secret1");
		return login("13800000001", "secret1");
	}

	/**
	 * True once any message logged under the share service's tag contains the link; callers wrap
	 * it in waitFor, since the share is not logged at once.
	 */
	private static boolean shared(String link) {
		return ShadowLog.getLogsForTag("UMSocialService").stream().anyMatch(log -> log.msg.contains(link));
	}

	/**
	 * Takes the next started intent off the application's queue, so each call sees a different
	 * launch; Robolectric gives null when nothing was started.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void couponsTabSharesTheAppAndLeadsToIdCertification() throws Exception {
		click(hub(), R.id.rlSetting);
		click(next(SettingActivity.class), R.id.trLayoutAccount);
		click(next(AccountManagerActivity.class), R.id.btnCoupon);
		RecommendTabActivity tabs = next(RecommendTabActivity.class);
		// The coupon page lives inside the tab host, so it is fetched as the host's current child
		// rather than through next().
		CouponActivity coupons = (CouponActivity) tabs.getLocalActivityManager().getCurrentActivity();
		click(coupons, R.id.trShare);
		waitFor("the share", () -> shared("http://www.carpool.example/"));
		click(coupons, R.id.trIDCard);
		Intent auth = started();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		// The intent's action names the calling screen, CouponActivity, alongside the
		// certification target.
		assertEquals("CouponActivity", auth.getAction());
	}

	@Test
	public void aDriverIsRecommendedByPhoneAndTheAppShared() throws Exception {
		click(hub(), R.id.rlRecommend);
		RecommendTabActivity tabs = next(RecommendTabActivity.class);
		RecommendActivity recommend = (RecommendActivity) tabs.getLocalActivityManager().getCurrentActivity();
		type(recommend, R.id.etPhone, "13900000009");
		click(recommend, R.id.btnRecommend);
		waitFor("the recommendation", () -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));
		// The request recorded under 2032 must carry the typed phone exactly.
		assertEquals("13900000009", server.received(2032).get(0).getString("phone"));
		click(recommend, R.id.lLShare);
		waitFor("the share", () -> shared("http://www.carpool-app.example/"));
	}

	@Test
	public void leaderboardsRankNewcomersAndAllByMileage() throws Exception {
		User veteran = account("老司机", "13800000002", "secret2");
		veteran.mileage = 300;
		// Ages the veteran's account by 60 days (60 × 24 × 3600 = 5,184,000 s), so it is absent
		// from the newcomers board while 新司机 stays on it.
		veteran.dateline -= 60 * 24 * 3600;
		account("新司机", "13800000003", "secret3").mileage = 40;
		click(hub(), R.id.rlSetting);
		click(next(SettingActivity.class), R.id.trLayoutFame);
		RankingActivity boards = next(RankingActivity.class);
		final ListView newcomers = (ListView) boards.findViewById(R.id.lv_ranking1);
		waitFor("the newcomers", () -> newcomers.getAdapter().getCount() == 1);
		assertEquals("新司机", row(newcomers, 0, R.id.tvNickName));
		assertEquals("40公里", row(newcomers, 0, R.id.tvScore));

		// The all-time tab fills a second list that is ordered by mileage, so 300 beats 40 and 老司机
		// comes first.
		click(boards, R.id.tv_all);
		final ListView all = (ListView) boards.findViewById(R.id.lv_ranking3);
		waitFor("everyone", () -> all.getAdapter().getCount() == 2);
		assertEquals("老司机", row(all, 0, R.id.tvNickName));
		assertEquals("300公里", row(all, 0, R.id.tvScore));
		all.performItemClick(null, 0, 0);
		Intent info = started();
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(veteran.uid, info.getIntExtra("uid2", 0));
		// Two boards were shown, and the test expects exactly two requests under 2025.
		assertTrue(server.received(2025).size() == 2);
	}

	/**
	 * Builds a fresh row view from the adapter, with no view to recycle, and reads the text of one
	 * field in it.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
