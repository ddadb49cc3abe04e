/*
 * Exercises the wallet screens end to end under Robolectric, against the AppTest server and the
 * Alipay stub. Each test goes through openWallet, which creates an account with balance 30, logs
 * in and walks from settings to AccountManagerActivity. Balances are checked by waiting until
 * tvBalance shows the expected text. The field me holds the server-side User, so tests read or set
 * its balance directly. After each test the stub's static payment answer is reset to unpaid.
 */
package com.dalredex.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.SecurePayService;
import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.AccountManagerActivity;
import com.dalredex.activity.DonateActivity;
import com.dalredex.activity.RankingTab;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.WithdrawActivity;
import com.dalredex.server.User;
import com.dalredex.server.WalletApi;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Wallet jobs W1-W4: balance and history, top-up through Alipay, donate, withdraw. */
public class WalletJobsTest extends AppTest {

	/**
	 * The server's record of the logged-in account, set by openWallet; tests compare its balance
	 * with the screen and set it without going through the app.
	 */
	private User me;

	/**
	 * SecurePayService keeps its answer in a static field, so a test that turned it to paid would
	 * leak into the next test without this reset.
	 */
	@After
	public void answerUnpaidAgain() {
		SecurePayService.answerPaid(false);
	}

	private AccountManagerActivity openWallet() throws Exception {
		me = account("小明同学", "13800000001", "secret1");
		// Set before login, so the wallet's first load already reads 30元; shown then waits for
		// that exact text.
		me.balance = 30;
		click(login("13800000001", "secret1"), R.id.rlSetting);
		click(next(SettingActivity.class), R.id.trLayoutAccount);
		return shown(next(AccountManagerActivity.class), "30元");
	}

	/**
	 * Waits until tvBalance reads exactly the given text, for example "30元", then returns the same
	 * screen so calls can be chained.
	 */
	private static AccountManagerActivity shown(final AccountManagerActivity wallet, final String balance) throws Exception {
		waitFor("the balance " + balance, () -> text(wallet, R.id.tvBalance).equals(balance));
		return wallet;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the withdraw form with the account's own password and submits; callers check the
	 * outcome on the next wallet screen or in a toast.
	 */
	private static void withdraw(AccountManagerActivity wallet, String money, String alipayId) throws Exception {
		click(wallet, R.id.btnWithdraw);
		WithdrawActivity withdraw = next(WithdrawActivity.class);
		type(withdraw, R.id.etMoney, money);
		type(withdraw, R.id.etAlipayAccount, alipayId);
		type(withdraw, R.id.etPassword, "secret1");
		click(withdraw, R.id.btnSubmit);
	}

	/** Polls without running the main looper, so the app sees nothing before the condition holds. */
	private static void poll(String what, Callable<Boolean> condition) throws Exception {
		// The limit is 20 seconds, checked every 10 ms; once it is past and the condition is still
		// false, the assertion fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void balanceVouchersAndPagedHistory() throws Exception {
		AccountManagerActivity account = openWallet();
		WalletApi wallet = server.area(WalletApi.class);
		// Twelve earnings of 1 to 12 yuan, so a first page of 10 rows starts with the newest, +12,
		// and a second page adds the remaining 2, giving 12.
		for (int i = 1; i <= 12; i++) {
			wallet.record(me.uid, WalletApi.EARN, i, 1000 + i);
		}
		assertEquals("0元", text(account, R.id.tvVouchers));
		account.findViewById(R.id.rbDetail).performClick();
		final ListView list = (ListView) account.findViewById(R.id.lvIncomeExpenditure);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor("the first page", () -> adapter.getWrappedAdapter().getCount() == 10);
		// Position 1 skips the header row that the HeaderViewListAdapter puts before the records.
		TextView newest = (TextView) adapter.getView(1, null, list).findViewById(R.id.tvMoney);
		assertEquals("+12", newest.getText().toString());
		// more while offline fails and stops; once online it brings the second page
		TextView more = (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, the shadowed ConnectivityManager reports no connection; the
		// saved info restores it after the failed attempt.
		shadowOf(network).setActiveNetworkInfo(null);
		more.performClick();
		// The footer going back to its idle caption marks the failed load as over, so the second
		// click starts a fresh request.
		waitFor("the failure", () -> "查看更多".equals(more.getText().toString()));
		shadowOf(network).setActiveNetworkInfo(online);
		more.performClick();
		waitFor("the second page", () -> adapter.getWrappedAdapter().getCount() == 12);

		// back from the charge tab, the detail tab shows page 1 again, once
		account.findViewById(R.id.rbChargeChannel).performClick();
		account.findViewById(R.id.rbDetail).performClick();
		waitFor("page 1 alone", () -> adapter.getWrappedAdapter().getCount() == 10);
	}

	@Test
	public void topUpUnpaidKeepsTheBalanceAndPaidReloadsIt() throws Exception {
		final AccountManagerActivity account = openWallet();
		type(account, R.id.etMoney, "20");
		click(account, R.id.btnCharge);
		// the screen hands the order to the payment service, which answers unpaid
		waitFor("the unpaid answer", () -> ShadowLog.getLogsForTag("GenericTask").stream()
				.anyMatch(log -> log.msg.startsWith("resultStatus={6001}")));
		assertEquals("30元", text(account, R.id.tvBalance));
		assertEquals(1, server.received(2018).size());

		SecurePayService.answerPaid(true);
		click(account, R.id.btnCharge);
		// poll repeats notifyPaid until it reports true, without running the main looper; after
		// that the screen should show 30 + 20 = 50元.
		poll("the payment", () -> server.area(WalletApi.class).notifyPaid(me.uid));
		shown(account, "50元");
	}

	@Test
	public void donateAndWithdrawChangeTheBalance() throws Exception {
		click(openWallet(), R.id.btnDonate);
		DonateActivity donate = next(DonateActivity.class);
		assertEquals("您暂时还未捐赠", text(donate, R.id.tvDonatedMoney));
		type(donate, R.id.etMoney, "5");
		click(donate, R.id.btnSubmit);
		// Donating 5 from 30 leaves 25元, and withdrawing 10 then leaves 15元, which me.balance
		// confirms on the server side.
		withdraw(shown(next(AccountManagerActivity.class), "25元"), "10", "xiaoming@example.com");
		click(shown(next(AccountManagerActivity.class), "15元"), R.id.btnDonate);
		assertEquals("您已累积捐赠金额  5元", text(next(DonateActivity.class), R.id.tvDonatedMoney));
		assertEquals(15, me.balance, 0.001);

		// the welfare board ranks the donors by the yuan they gave
		RankingTab boards = launch(RankingTab.class);
		boards.getTabHost().setCurrentTab(1);
		// a swipe after a tap on a tab goes on from the tapped one
		boards.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		boards.onTouchEvent(MotionEvent.obtain(0, 25, MotionEvent.ACTION_MOVE, 200, 300, 0));
		boards.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals(2, boards.getTabHost().getCurrentTab());
		boards.getTabHost().setCurrentTab(1);
		final ListView welfare = (ListView) boards.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_ranking);
		// The only donor is this account, so the welfare board has exactly one row, showing the 5
		// yuan given.
		waitFor("the welfare board", () -> welfare.getAdapter().getCount() == 1);
		assertEquals("5元", ((TextView) welfare.getAdapter().getView(0, null, welfare).findViewById(R.id.tvScore)).getText().toString());
	}

	@Test
	public void emptyDonationAndOverdrawnWithdrawalAreRefused() throws Exception {
		click(openWallet(), R.id.btnDonate);
		DonateActivity donate = next(DonateActivity.class);
		// Submitting with no amount must be stopped by a toast, before anything reaches the
		// server.
		click(donate, R.id.btnSubmit);
		assertEquals("请填写捐赠金额", ShadowToast.getTextOfLatestToast());
		click(donate, R.id.imgBtnHeaderLeft);
		// 31 is one yuan over the balance of 30, the smallest overdraw; the refusal must leave the
		// balance alone, and no request with code 2020 may reach the server.
		withdraw(shown(next(AccountManagerActivity.class), "30元"), "31", "13800000001");
		waitFor("the refusal", () -> "账户余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, me.balance, 0.001);
		assertEquals(0, server.received(2020).size());
	}
}
