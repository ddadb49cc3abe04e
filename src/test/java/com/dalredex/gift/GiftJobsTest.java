/*
 * Runs the gift feature through the real screens, with the test server announcing gifts to a
 * logged-in driver. Each gift card is a system-alert view added to the window manager, and
 * overlay() finds it there by a button id. snagWhenOpen waits for a card, advances the clock past
 * its countdown, presses the button and waits for the result card. locksReleased then checks that
 * the closed card returned the wake lock and the keyguard. The tests also open the gift lists
 * inside the history tab host and read rows through gift(), which skips the header rows.
 */
package com.dalredex.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.DriverHistoryOrderListTabActivity;
import com.dalredex.activity.DriverMainActivity;
import com.dalredex.activity.GiftListActivity;
import com.dalredex.activity.VCertificationActivity;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.Gift;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.server.GiftApi;
import com.dalredex.server.User;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** G1 gift announcement → countdown → snag → check, G2 the gift lists; snagging a gone gift and twice. */
public class GiftJobsTest extends AppTest {

	/**
	 * Shared by overlay(): the shadow of this window manager lists every view added to it, gift
	 * and result cards included.
	 */
	private final WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.WINDOW_SERVICE);

	/** A V-alliance driver (or not) with a car, logged in through the real screens: the driver home. */
	private DriverMainActivity driver(String nickname, String phone, int validate) throws Exception {
		User user = account(nickname, phone, "123456");
		// Set on the server-side account before login, so the client gets it at login; 1 lets the
		// card offer the snag button, 0 makes it offer the alliance instead (see
		// nonMemberIsOfferedTheAllianceInsteadOfTheButton).
		user.validate = validate;
		user.carClass = "大众 朗逸";
		user.carNum = "浙B12345";
		user.carColor = "白色";
		// Login lands on the role hub, and picking the driver row starts the driver home, which
		// next() returns.
		click(login(phone, "123456"), R.id.rlDriver);
		return next(DriverMainActivity.class);
	}

	/** The overlay window (a system alert added with WindowManager) that holds this view id, or null. */
	private View overlay(int id) {
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Only system-alert windows count, so activity windows that happen to hold the same id
			// are ignored; the first matching window wins.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					&& view.findViewById(id) != null) {
				return view.findViewById(id);
			}
		}
		// Returning null lets callers poll this inside waitFor and assert that a card has closed.
		return null;
	}

	/** The gift card of push 6032 or of a list item: waits for it, then for its countdown, and snags. */
	private void snagWhenOpen(int delay) throws Exception {
		waitFor("the gift card", () -> overlay(R.id.btnOk) != null);
		Button ok = (Button) overlay(R.id.btnOk);
		// While the countdown runs the snag button stays disabled.
		assertFalse(ok.isEnabled());
		// Advances one second past the countdown, e.g. delay 10 idles 11000 ms, so the button has
		// switched to its open label; the delay must match the gift's own countdown or the next
		// assertion fails.
		idleFor((delay + 1) * 1000);
		assertEquals("开抢", ok.getText().toString());
		ok.performClick();
		// Pressing closes the gift card at once; the result card, found by its check button, shows
		// only after the server answers.
		assertNull(overlay(R.id.btnOk));
		waitFor("the result card", () -> overlay(R.id.btnCheck) != null);
	}

	/** Whether the gift card gave the screen back: its wake lock released and the keyguard enabled again. */
	private static boolean locksReleased() {
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Both must hold: an open card holds a wake lock (asserted directly in the lists test),
		// and releasing it alone is not enough.
		return !ShadowPowerManager.getLatestWakeLock().isHeld()
				&& ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
	}

	private static Gift gift(ListView list, int index) {
		// Adapter positions count the header rows too, so index 0 is the first gift after
		// getHeaderViewsCount() headers.
		return (Gift) list.getAdapter().getItem(list.getHeaderViewsCount() + index);
	}

	@Test
	public void announcedGiftIsSnaggedAndCheckedInMyGifts() throws Exception {
		// The config the first start leaves (SplashActivity): voice read-out on.
		AppConfig config = new AppConfig();
		// Voice read-out must be on before login, or the card would not speak and the
		// text-to-speech check below would have nothing to read.
		config.setPlayVoice(true);
		AppConfigDao.insert(config);
		driver("老王", "13800000001", 1);

		// Announced after login, so the pushed gift reaches the running client and opens its card.
		server.area(GiftApi.class).announce(1);
		snagWhenOpen(10);
		String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
		// The read-out ends in a clock time that depends on the gift's start, so only its shape is
		// matched, two digits, a colon and two digits.
		assertTrue(spoken, spoken.matches("幸运大礼包  50元话费充值卡\\d\\d:\\d\\d开抢"));
		// A visible check button marks a successful snag; refused snags leave it hidden (see
		// goneAndTwiceAreRefused).
		assertEquals(View.VISIBLE, overlay(R.id.btnCheck).getVisibility());

		// Checking closes the result card, gives back the locks and opens the history tab host
		// already on the gift list tab, as the cast of the current activity shows.
		overlay(R.id.btnCheck).performClick();
		assertNull(overlay(R.id.btnCheck));
		assertTrue(locksReleased());
		DriverHistoryOrderListTabActivity tabs = next(DriverHistoryOrderListTabActivity.class);
		GiftListActivity gifts = (GiftListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView mine = (ListView) gifts.findViewById(R.id.lvMyGiftListView);
		// Waits for more than headers plus one row: with a footer row, one snagged gift makes the
		// count headers + 1 + footers.
		waitFor("my gifts", () -> mine.getAdapter().getCount() > mine.getHeaderViewsCount() + 1);
		assertEquals("50元话费充值卡", gift(mine, 0).getContent());
		// The server records the snagging driver as the gift's owner.
		assertEquals("老王", gift(mine, 0).getOwner());
	}

	@Test
	public void giftListOpensAGiftToSnagAndShareThenShowsMine() throws Exception {
		// Both gifts are announced before the driver logs in; the all-gifts list must then hold
		// exactly these two.
		server.area(GiftApi.class).announce(2);
		server.area(GiftApi.class).announce(3);
		click(driver("老李", "13800000002", 1), R.id.btnMyOrder);
		DriverHistoryOrderListTabActivity tabs = next(DriverHistoryOrderListTabActivity.class);
		// Tab 1 holds the gift lists; tab 0 holds the order history.
		tabs.getTabHost().setCurrentTab(1);
		// only the current tab's label is dark
		assertEquals(tabs.getResources().getColor(R.color.black_transparent),
				((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_text)).getCurrentTextColor());
		GiftListActivity gifts = (GiftListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView all = (ListView) gifts.findViewById(R.id.lvAllGiftListView);
		// An exact count, headers + 2 gifts + footers, so the wait ends only once both announced
		// gifts have loaded.
		waitFor("all gifts", () -> all.getAdapter().getCount() == all.getHeaderViewsCount() + 2 + all.getFooterViewsCount());
		// The order in which the server lists the two gifts is not relied on; the purifier's index
		// is worked out first.
		int purifier = "车载空气净化器".equals(gift(all, 0).getContent()) ? 0 : 1;
		assertEquals("车载空气净化器", gift(all, purifier).getContent());
		// Clicking a list item opens the same card a push opens; this gift's countdown is 60
		// seconds, hence snagWhenOpen(60).
		all.performItemClick(null, all.getHeaderViewsCount() + purifier, 0);
		snagWhenOpen(60);

		// Sharing from the result card closes it and logs the share under the social service's
		// tag, whose first entry must carry the alliance invitation.
		overlay(R.id.btnShare).performClick();
		assertNull(overlay(R.id.btnCheck));
		// A short idle lets the share write its log entry before it is read.
		idleFor(100);
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").get(0).msg.contains("加入微拼车V车主联盟"));
		// tvChange switches between the all-gifts and my-gifts lists.
		click(gifts, R.id.tvChange);
		ListView mine = (ListView) gifts.findViewById(R.id.lvMyGiftListView);
		assertEquals(View.VISIBLE, mine.getVisibility());
		waitFor("my gifts", () -> mine.getAdapter().getCount() > mine.getHeaderViewsCount() + 1);
		assertEquals("车载空气净化器", gift(mine, 0).getContent());
		assertEquals("老李", gift(mine, 0).getOwner());
		// The shared result card is closed, so back leaves the screen.
		gifts.onBackPressed();
		// next() fails unless the driver home was started, so back left the gift screen instead of
		// just closing a card.
		next(DriverMainActivity.class);
	}

	@Test
	public void openedFromAPushTheListsReloadRightAndTheCardGivesBackTheLocks() throws Exception {
		server.area(GiftApi.class).announce(2);
		driver("老孙", "13800000005", 1);
		// The fromHandler action opens the list screen as a push would; tvChange alternates lists,
		// so this screen starts on my gifts and the first click shows all gifts.
		GiftListActivity gifts = launch(GiftListActivity.class, new Intent("fromHandler"));
		ListView all = (ListView) gifts.findViewById(R.id.lvAllGiftListView);
		ListView mine = (ListView) gifts.findViewById(R.id.lvMyGiftListView);
		click(gifts, R.id.tvChange);
		waitFor("all gifts", () -> gift(all, 0) != null);
		// The first row after the headers opens that gift's card; it was announced before login,
		// so snagging it is still open.
		all.performItemClick(null, all.getHeaderViewsCount(), 0);
		snagWhenOpen(10);
		waitFor("all gifts reloaded", () -> gift(all, 0) != null);
		// Closing with imgClose rather than checking keeps the test on this screen.
		overlay(R.id.imgClose).performClick();
		// Mine, shown twice, holds the gift once; closing its card gives back the wake and keyguard locks.
		click(gifts, R.id.tvChange);
		waitFor("my gift", () -> gift(mine, 0) != null);
		click(gifts, R.id.tvChange);
		waitFor("all gifts again", () -> gift(all, 0) != null);
		click(gifts, R.id.tvChange);
		waitFor("my gift again", () -> gift(mine, 0) != null);
		mine.performItemClick(null, mine.getHeaderViewsCount(), 0);
		waitFor("the gift card", () -> overlay(R.id.btnOk) != null);
		// A card opened from my list holds the wake lock as well while open.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		overlay(R.id.imgClose).performClick();
		// Exactly one gift row after my list was loaded twice.
		assertEquals(mine.getHeaderViewsCount() + 1 + mine.getFooterViewsCount(), mine.getAdapter().getCount());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		KeyguardManager km = (KeyguardManager) gifts.getSystemService(Context.KEYGUARD_SERVICE);
		// Kept so its enabled state can be read again after the share below.
		ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(km.newKeyguardLock("test"));
		assertTrue(keyguard.isEnabled());
		// Sharing from the card closes it, so back leaves the screen.
		click(gifts, R.id.tvChange);
		waitFor("all gifts once more", () -> gift(all, 0) != null);
		all.performItemClick(null, all.getHeaderViewsCount(), 0);
		waitFor("the gift card", () -> overlay(R.id.btnOk) != null);
		// Sharing straight from the gift card closes it, and the wake lock and keyguard are given
		// back as they are on close.
		overlay(R.id.btnShare).performClick();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(keyguard.isEnabled());
		gifts.onBackPressed();
		// Back finishes the screen because no card remains open to close first.
		assertTrue(gifts.isFinishing());
	}

	@Test
	public void nonMemberIsOfferedTheAllianceInsteadOfTheButton() throws Exception {
		// validate 0 marks a driver outside the alliance; here the gift is announced after login.
		driver("老钱", "13800000004", 0);
		server.area(GiftApi.class).announce(1);
		waitFor("the gift card", () -> overlay(R.id.btnJoinV) != null);
		// For such a driver the card shows the join button and hides the snag button.
		assertEquals(View.GONE, overlay(R.id.btnOk).getVisibility());
		overlay(R.id.btnJoinV).performClick();
		// Joining closes the card and gives back its locks like the other exits.
		assertNull(overlay(R.id.btnJoinV));
		assertTrue(locksReleased());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The join button starts the certification screen.
		assertEquals(VCertificationActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void goneAndTwiceAreRefused() throws Exception {
		// A second validated account that never logs in; it acts only through raw server calls.
		User other = account("小张", "13800000009", "123456");
		other.role = 2;
		other.validate = 1;
		driver("老赵", "13800000003", 1);

		// Another driver's client gets the one gift 1 first: "gone".
		server.area(GiftApi.class).announce(1);
		// Takes gift 1 for the other account while this driver's countdown is still running, so
		// the later snag finds it gone.
		call(other, 6035, "gid", 1);
		snagWhenOpen(10);
		// A refused snag is reported by toast, and the result card keeps its check button hidden.
		assertEquals("订单已被抢单", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, overlay(R.id.btnCheck).getVisibility());
		// The card is closed so the next announcement's card is the only one overlay() can find.
		overlay(R.id.imgClose).performClick();

		// Gift 2 snagged, then announced again and snagged a second time.
		server.area(GiftApi.class).announce(2);
		snagWhenOpen(10);
		// The first snag of gift 2 succeeds, so the check button is shown.
		assertEquals(View.VISIBLE, overlay(R.id.btnCheck).getVisibility());
		overlay(R.id.imgClose).performClick();
		server.area(GiftApi.class).announce(2);
		snagWhenOpen(10);
		// The second snag of the same gift is refused by the server, with its own toast.
		assertEquals("请勿频繁提交请求", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, overlay(R.id.btnCheck).getVisibility());
	}
}
