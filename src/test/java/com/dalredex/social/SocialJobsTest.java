/*
 * Runs the chat and social features end to end against the test server: loginTwo() registers 小明
 * and 小红 and logs in as 小明, while the other side acts directly through the server's SocialApi
 * area. Which screen handles an incoming message depends on the top task that top() fakes, so
 * tests set it before a message is written. Voice tests rely on the Microphone shadow leaving a
 * small clip file when a recording starts, and on holding the upload handler to see what the
 * screen does meanwhile. List contents are read through items(), which strips header and footer
 * wrappers.
 */
package com.dalredex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.AppTest;
import com.dalredex.R;
import com.dalredex.activity.CarInfoActivity;
import com.dalredex.activity.ChattingActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.ImpressionActivity;
import com.dalredex.activity.MessageActivity;
import com.dalredex.activity.NearlyFriendListActivity;
import com.dalredex.activity.SettingActivity;
import com.dalredex.activity.ShowImageActivity;
import com.dalredex.activity.UserInfoActivity;
import com.dalredex.activity.UserListActivity;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.server.SocialApi;
import com.dalredex.server.User;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** The chat and social jobs (J1-J11): two accounts, the app logged in as the first. */
@Config(shadows = SocialJobsTest.Microphone.class)
public class SocialJobsTest extends AppTest {

	/**
	 * Bytes that every recording leaves behind; a downloaded clip is the one uploaded earlier, so
	 * its length is also how the voice test knows the download finished.
	 */
	private static final byte[] CLIP = "#!AMR\n".getBytes();

	/** The microphone: Robolectric's recorder, leaving a clip at its output path as a device's would. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/** The recorder started last. */
		static Microphone last;

		@Override
		@Implementation
		protected void start() {
			super.start();
			last = this;
			try {
				Files.write(Paths.get(getOutputPath()), CLIP);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Filled by loginTwo(), or by tests that create the accounts themselves before logging in.
	 */
	private User me, friend;

	private ChooseUserTypeActivity loginTwo() throws Exception {
		me = account("小明", "13800000001", "123456");
		friend = account("小红", "13800000002", "123456");
		return login("13800000001", "123456");
	}

	/**
	 * The server's social area, used to act as the other user without going through the app.
	 */
	private SocialApi social() {
		return server.area(SocialApi.class);
	}

	/** Tells the app which screen is on top, as the device would (MessageHandler asks for it). */
	private static void top(Class<? extends Activity> screen) {
		// Robolectric's ActivityManager reports whatever tasks are set here, so this single task
		// answers what is on top until the next call replaces it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The other side writes to me. */
	private void write(User sender, String text) throws Exception {
		// Sends, as the given user, a type 1 message whose content is the UTF-8 text in Base64 and
		// whose src is empty; voice clips below use type 3 with only a src.
		social().send(sender, me.uid, 1, Base64.getEncoder().encodeToString(text.getBytes("UTF-8")), "");
	}

	/** The chat as the friend list opens it. */
	private ChattingActivity chatWith(User user) {
		// Carries the same extras the friend list passes: the nickname, the uid and the face.
		return launch(ChattingActivity.class, new Intent().putExtra("chatName", user.nickname)
				.putExtra("chatFriendId", user.uid).putExtra("chatFace", user.face));
	}

	private static UserInfoActivity profile(User user) {
		// The screen gets nothing but uid2, so tests that need its contents wait for them to load.
		return launch(UserInfoActivity.class, new Intent().putExtra("uid2", user.uid));
	}

	/** Adds the user as a friend on the profile screen. */
	private UserInfoActivity befriend(User user) throws Exception {
		UserInfoActivity info = profile(user);
		// The test treats the button becoming visible as the profile having loaded, and the button
		// being hidden as the add having succeeded.
		waitFor("the profile", () -> info.findViewById(R.id.btnAddFriend).getVisibility() == View.VISIBLE);
		click(info, R.id.btnAddFriend);
		waitFor("the friend added", () -> info.findViewById(R.id.btnAddFriend).getVisibility() == View.GONE);
		return info;
	}

	/** Types into a field the user tapped (the search screen asks for the focused view). */
	private static void typeInFocus(Activity activity, int id, String text) {
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		type(activity, id, text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListAdapter items(Activity activity, int id) {
		// Unwraps a HeaderViewListAdapter so that counts and positions cover data rows only. It
		// gives null while the list has no adapter yet, and some waits test for that.
		ListAdapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(Activity activity, int listId, int index) {
		// Builds a new row view with nothing to recycle, so taps on it reach that instance's
		// listeners rather than a row on screen.
		return items(activity, listId).getView(index, null, (ViewGroup) activity.findViewById(listId));
	}

	private static String text(Activity activity, int listId, int index, int id) {
		return ((TextView) row(activity, listId, index).findViewById(id)).getText().toString();
	}

	@Test
	public void textChatBothWays() throws Exception {
		loginTwo();
		ChattingActivity chat = chatWith(friend);
		top(ChattingActivity.class);
		type(chat, R.id.etText, "明天七点出发");
		click(chat, R.id.btnSend);
		// The sent message shows at once. The request under 4001 carries the receiver and the text
		// as URL-encoded Base64, which is decoded here with the MIME decoder because it also
		// accepts line breaks.
		waitFor("the message sent", () -> items(chat, R.id.listview).getCount() == 1);
		assertEquals("明天七点出发", text(chat, R.id.listview, 0, R.id.tv_chatcontent));
		JSONObject sent = server.received(4001).get(0);
		assertEquals(friend.uid, sent.getInt("receiver"));
		assertEquals("明天七点出发", new String(Base64.getMimeDecoder().decode(
				URLDecoder.decode(sent.getString("content"), "UTF-8")), "UTF-8"));

		write(friend, "好的");
		waitFor("the reply shown", () -> items(chat, R.id.listview).getCount() == 2);
		assertEquals("好的", text(chat, R.id.listview, 1, R.id.tv_chatcontent));
		assertEquals("好的", MessageDao.getInstance().getAllMessages().get(0).getContent());
		// The test expects two requests under 4002, the later one naming msgid 2.
		waitFor("the acknowledgement", () -> server.received(4002).size() == 2);
		assertEquals(2, server.received(4002).get(1).getInt("msgid"));
	}

	/** Holds the record button (ACTION_DOWN), lets it go (ACTION_UP) or slides (ACTION_MOVE), dy below its middle. */
	private static void touchRecord(Activity activity, int action, int dy) {
		// Aims one pixel right of and below the button's centre in window coordinates, shifted by
		// dy, and hands the event to the activity's own onTouchEvent, so the screen judges from
		// the position whether the finger is still on the button. The arguments to
		// MotionEvent.obtain are down time, event time, action, x, y and meta state.
		View button = activity.findViewById(R.id.btnRecordVoice);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + button.getWidth() / 2 + 1,
				at[1] + button.getHeight() / 2 + 1 + dy, 0));
	}

	/** Records a clip of a second. */
	private static void record(Activity activity) throws InterruptedException {
		touchRecord(activity, MotionEvent.ACTION_DOWN, 0);
		Thread.sleep(1000); // the screen times the hold by the wall clock
		// After the real second has passed, idleFor runs the main-thread tasks queued for that
		// same second, so the screen's timers fire too.
		idleFor(1000);
		touchRecord(activity, MotionEvent.ACTION_UP, 0);
	}

	/**
	 * Set by the upload handler on the thread serving the request and read by the test afterwards,
	 * hence volatile.
	 */
	private volatile boolean uploadHeld;

	/** Holds each clip upload until the returned latch opens (3 s at most; uploadHeld tells if that ran out). */
	private CountDownLatch holdUploads() {
		CountDownLatch release = new CountDownLatch(1);
		server.upload(4004, request -> {
			// Blocks the upload for up to 3 s; a timeout sets uploadHeld, and |= keeps it set
			// across later uploads. The reply gives the stored file a "./" prefix, which the voice
			// test later strips to find the download.
			uploadHeld |= !release.await(3, TimeUnit.SECONDS);
			return new JSONObject().put("path", "./" + request.files.get("file"));
		});
		return release;
	}

	/** Releases the clip record held, while the screen goes on and shows the clip at once. */
	private void recordWhileTheUploadWaits(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		int shown = list.getCount();
		// Uploads are held before recording, so the check below proves the clip appears in the
		// list while its upload is still pending.
		CountDownLatch upload = holdUploads();
		record(screen);
		idleFor(100);
		// There is one more row after 100 ms of idling, although the upload has not been allowed
		// to answer.
		assertEquals(shown + 1, list.getCount());
		upload.countDown();
		// Opening the latch lets the upload answer, after which the test waits for the message
		// request under 4001.
		waitFor("the clip sent", () -> server.received(4001).size() == 1);
		// True only if a handler's wait timed out before countDown, which the test treats as a
		// failure.
		assertFalse("the release waited for the upload", uploadHeld);
	}

	@Test
	public void voiceChatBothWays() throws Exception {
		loginTwo();
		ChattingActivity chat = chatWith(friend);
		top(ChattingActivity.class);
		click(chat, R.id.btnVoice);
		recordWhileTheUploadWaits(chat);
		JSONObject sent = server.received(4001).get(0);
		// Type "3" marks a voice clip, and src is the uploaded path that the friend sends back
		// below.
		assertEquals("3", sent.getString("type"));
		String src = sent.getString("src");

		// The friend answers with a clip on the server (this one), which the app fetches on a tap.
		social().send(friend, me.uid, 3, "", src);
		waitFor("the clip received", () -> items(chat, R.id.listview).getCount() == 2);
		View row = row(chat, R.id.listview, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgIsRead).getVisibility());
		row.findViewById(R.id.tv_chatcontent).performClick();
		// The download lands under dalredex in external storage, at the server path minus its
		// "./": for src "./x/1.amr" that is dalredex/x/1.amr.
		File clip = new File(Environment.getExternalStorageDirectory(), "dalredex/" + src.substring(2));
		waitFor("the clip downloaded", () -> clip.length() == CLIP.length);
		// After the tap, the unread dot is hidden and the bubble switches to its pressed
		// background, checked by the drawable resource it was created from.
		assertEquals(View.GONE, row.findViewById(R.id.imgIsRead).getVisibility());
		assertEquals(R.drawable.chatfrom_bg_pressed,
				shadowOf(row.findViewById(R.id.tv_chatcontent).getBackground()).getCreatedFromResId());
	}

	@Test
	public void voiceClipMissingOnTheServerLeavesNoFile() throws Exception {
		loginTwo();
		ChattingActivity chat = chatWith(friend);
		top(ChattingActivity.class);
		// No clip was uploaded in this test, so the fetch the tap starts cannot find this path.
		social().send(friend, me.uid, 3, "", "./upload/" + friend.uid + "/9.amr");
		waitFor("the clip received", () -> items(chat, R.id.listview).getCount() == 1);
		row(chat, R.id.listview, 0).findViewById(R.id.tv_chatcontent).performClick();
		File clip = new File(Environment.getExternalStorageDirectory(), "dalredex/upload/" + friend.uid + "/9.amr");
		// The target file already exists right after the tap, before the fetch has finished.
		assertTrue(clip.exists());
		// so a later tap fetches it again
		waitFor("the failed fetch", () -> !clip.exists());
	}

	@Test
	public void recordingEndsWhenSlidAboveOrWhenTheChatCloses() throws Exception {
		loginTwo();
		// Built with an ActivityController rather than launch(), so the test can drive pause, stop
		// and destroy itself later.
		ActivityController<ChattingActivity> screen = Robolectric.buildActivity(ChattingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
						.putExtra("chatName", friend.nickname).putExtra("chatFriendId", friend.uid)).setup();
		ChattingActivity chat = screen.get();
		click(chat, R.id.btnVoice);
		// last is static, so it is cleared first; the wait below then sees the recorder this press
		// starts and not an earlier one.
		Microphone.last = null;
		touchRecord(chat, MotionEvent.ACTION_DOWN, 0);
		waitFor("the recording", () -> Microphone.last != null);
		// Sliding 1000 px above the centre and releasing there ends the recording: the recorder is
		// released and the recording popup hidden.
		touchRecord(chat, MotionEvent.ACTION_MOVE, -1000);
		touchRecord(chat, MotionEvent.ACTION_UP, -1000);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
		assertEquals(View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());

		Microphone.last = null;
		touchRecord(chat, MotionEvent.ACTION_DOWN, 0);
		waitFor("the next recording", () -> Microphone.last != null);
		// Closing the screen in the middle of a recording must also release the recorder.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
	}

	@Test
	public void profileVoiceClipOnceTheProfileHasCome() throws Exception {
		loginTwo();
		// a profile that does not come: the voice button and a touch do nothing
		UserInfoActivity nobody = launch(UserInfoActivity.class, new Intent().putExtra("uid2", 999));
		// Nothing is asserted here: the test only requires that a voice tap and a press on a
		// profile that never loaded do not throw.
		click(nobody, R.id.btnVoice);
		touchRecord(nobody, MotionEvent.ACTION_DOWN, 0);

		// With the hub faked on top, the test waits for the message to be stored, so the profile
		// then opens with a chat history.
		top(ChooseUserTypeActivity.class);
		write(friend, "在吗");
		waitFor("the message stored", () -> MessageDao.getInstance().getAllMessages().size() == 1);
		UserInfoActivity info = profile(friend);
		// The profile's chat list may have no adapter until its history is loaded, so a non-null
		// adapter is the readiness check.
		waitFor("the chat history", () -> items(info, R.id.listview) != null);
		click(info, R.id.btnVoice);
		recordWhileTheUploadWaits(info);
		assertEquals("3", server.received(4001).get(0).getString("type"));
	}

	@Test
	public void messagesReachOtherScreensAndOfflineOnes() throws Exception {
		me = account("小明", "13800000001", "123456");
		friend = account("小红", "13800000002", "123456");
		write(friend, "在吗"); // while I am offline: delivered after the login
		ChattingActivity.activity = null; // no chat opened since the app started
		top(ChooseUserTypeActivity.class);
		ChooseUserTypeActivity hub = login("13800000001", "123456");
		// The offline message arrives after login and, with the hub on top, shows the unread badge
		// and posts notification 1, whose ticker is the sender's name, a colon and the text.
		waitFor("the badge", () -> hub.findViewById(R.id.tvMessageTip).getVisibility() == View.VISIBLE);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("小红: 在吗", shadowOf(notifications).getNotification(1).tickerText.toString());

		click(hub, R.id.rlMessage);
		MessageActivity messages = next(MessageActivity.class);
		// Opening the message screen cancels notification 1, and the conversation row shows the
		// unread marker.
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals("小红", text(messages, R.id.lvChat, 0, R.id.tvNickName));
		assertEquals("在吗", text(messages, R.id.lvChat, 0, R.id.tvMessage));
		assertEquals(View.VISIBLE, row(messages, R.id.lvChat, 0).findViewById(R.id.tvUnread).getVisibility());
		top(MessageActivity.class);
		write(friend, "出发了吗");
		// With the message screen on top, a new message from the same sender updates the existing
		// row instead of adding a second one, and no notification is posted.
		waitFor("the conversation refreshed", () -> "出发了吗".equals(text(messages, R.id.lvChat, 0, R.id.tvMessage)));
		assertEquals(1, items(messages, R.id.lvChat).getCount());
		assertNull(shadowOf(notifications).getNotification(1));
	}

	/** Befriends the friend and opens the message screen's friends tab; returns the friend's row. */
	private View friendRow(ChooseUserTypeActivity hub) throws Exception {
		// Befriending first gives the friends list the one row the wait below expects.
		befriend(friend);
		click(hub, R.id.rlMessage);
		MessageActivity messages = next(MessageActivity.class);
		waitFor("the friend list", () -> items(messages, R.id.lvFriend).getCount() == 1);
		click(messages, R.id.rbDetail);
		// Lets the list lay itself out after the tab switch, so getChildAt(0) returns the
		// on-screen row whose own click and long-click listeners the tests use.
		idleFor(100);
		return ((ListView) messages.findViewById(R.id.lvFriend)).getChildAt(0);
	}

	/** Taps a row of a user list: the friend's profile opens. */
	private void tapForProfile(Activity activity, int listId, int position) throws Exception {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, 0);
		// The item click above passes a position without a view, so positions count header rows
		// where a list has them. The profile counts as ready once its nickname shows the friend's.
		UserInfoActivity info = next(UserInfoActivity.class);
		waitFor("the profile", () -> friend.nickname.equals(text(info, R.id.tvNickName)));
	}

	@Test
	public void friendListOpensChat() throws Exception {
		View row = friendRow(loginTwo());
		assertEquals("小红", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		row.performClick();
		ChattingActivity chat = next(ChattingActivity.class);
		assertEquals("小红", text(chat, R.id.tvHeader));
		// chatFriendId is read straight off the screen to confirm that the uid came through, not
		// just the title.
		assertEquals(friend.uid, chat.chatFriendId);
	}

	@Test
	public void emptyLastFriendPageKeepsTheListTappable() throws Exception {
		me = account("小明", "13800000001", "123456");
		for (int i = 0; i < 10; i++) {
			// Makes each new account my friend through request 2006, with its uid as buddyid, so
			// the first page is full at 10. The phones run from "13900000000" to "13900000009".
			call(me, 2006, "buddyid", account("朋友" + i, "1390000000" + i, "123456").uid);
		}
		click(login("13800000001", "123456"), R.id.rlMessage);
		MessageActivity messages = next(MessageActivity.class);
		waitFor("the first page", () -> items(messages, R.id.lvFriend).getCount() == 10);
		click(messages, R.id.rbDetail);
		ListView list = (ListView) messages.findViewById(R.id.lvFriend);
		// items() would leave footers out, so the last position here comes from the wrapped
		// adapter, whose last view holds the more button; tapping it asks for page two, which
		// comes back empty.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnMore).performClick();
		// An empty page removes the footer, but the list must stay shown, the no-data text must
		// stay hidden and rows must still open chats: position 3 is 朋友3.
		waitFor("the empty second page", () -> list.getFooterViewsCount() == 0);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.lLFriend).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.tvFriendNoData).getVisibility());
		list.performItemClick(null, 3, 0);
		assertEquals("朋友3", text(next(ChattingActivity.class), R.id.tvHeader));
	}

	@Test
	public void searchUserOpensProfile() throws Exception {
		ChooseUserTypeActivity hub = loginTwo();
		click(hub, R.id.rlMessage);
		click(next(MessageActivity.class), R.id.imgBtnHeaderRight);
		UserListActivity search = next(UserListActivity.class);
		typeInFocus(search, R.id.etPhone, "红");
		click(search, R.id.btnSearch);
		// A search for 红 must find only 小红, and tapping that row opens the profile.
		waitFor("the users found", () -> items(search, R.id.lvUser).getCount() == 1);
		assertEquals("小红", text(search, R.id.lvUser, 0, R.id.tvNickName));
		tapForProfile(search, R.id.lvUser, 0);
	}

	@Test
	public void profileAddFriendCarAndPhoto() throws Exception {
		loginTwo();
		// These are set on the server's user before the profile opens, so the screen shows the
		// signature, face path and plate it fetches.
		friend.signature = "天天拼车";
		friend.face = "upload/" + friend.uid + "/1_s.jpg";
		friend.carNum = "浙B12345";
		UserInfoActivity info = befriend(friend);
		assertEquals("天天拼车", text(info, R.id.tvSignature));
		// The add is visible both on the server, which now records the follow, and in the request
		// under 2001, which names the friend as uid2.
		assertTrue(social().follows(me.uid, friend.uid));
		assertEquals(friend.uid, server.received(2001).get(0).getInt("uid2"));

		// The profile's own chat drawer.
		top(UserInfoActivity.class);
		write(friend, "你好");
		// The drawer's list may have no adapter before a message arrives, hence the null check
		// before counting.
		waitFor("the message shown", () -> items(info, R.id.listview) != null && items(info, R.id.listview).getCount() == 1);
		type(info, R.id.etText, "你好呀");
		click(info, R.id.btnSend);
		waitFor("the reply sent", () -> items(info, R.id.listview).getCount() == 2);
		assertEquals("你好呀", text(info, R.id.listview, 1, R.id.tv_chatcontent));

		click(info, R.id.rtLayoutMyCar);
		CarInfoActivity car = next(CarInfoActivity.class);
		// The car screen shows the plate after a prefix and fills it in later, so the test waits
		// for the full text.
		waitFor("the car", () -> "车牌号: 浙B12345".equals(text(car, R.id.tvCarPln)));
		click(info, R.id.imgHeader);
		// The photo and impression screens get the face path and uid2 as extras, which are checked
		// on their intents.
		assertEquals(friend.face, next(ShowImageActivity.class).getIntent().getStringExtra("face"));
		click(info, R.id.trAssess);
		assertEquals(friend.uid, next(ImpressionActivity.class).getIntent().getIntExtra("uid2", 0));
	}

	@Test
	public void deleteFriendFromList() throws Exception {
		View row = friendRow(loginTwo());
		// Long-pressing the on-screen row reveals its delete button.
		row.performLongClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
		// the row bound again (recycled) shows no delete button
		ListView list = (ListView) MessageActivity.activity.findViewById(R.id.lvFriend);
		// Rebinding the same view as convertView must hide the button again, so a recycled row
		// does not keep it.
		assertEquals(View.GONE, items(MessageActivity.activity, R.id.lvFriend).getView(0, row, list)
				.findViewById(R.id.btnDelete).getVisibility());
		row.performLongClick();
		row.findViewById(R.id.btnDelete).performClick();
		// The row disappears locally at once; the delete request under 2007 is awaited afterwards,
		// and the server then no longer records the follow.
		assertEquals(0, items(MessageActivity.activity, R.id.lvFriend).getCount());
		waitFor("the friend deleted", () -> server.received(2007).size() == 1);
		assertFalse(social().follows(me.uid, friend.uid));
	}

	@Test
	public void nearbyPeopleNearestFirst() throws Exception {
		ChooseUserTypeActivity hub = loginTwo();
		User far = account("小李", "13800000003", "123456");
		// The app has no position fix yet: it sends its default one (29.876, 121.560634).
		friend.latitude = 29.880;
		friend.longitude = 121.560634;
		far.latitude = 29.950;
		far.longitude = 121.560634;
		click(hub, R.id.rlNearly);
		NearlyFriendListActivity nearby = next(NearlyFriendListActivity.class);
		waitFor("the people nearby", () -> items(nearby, R.id.lvHistoryOrder).getCount() == 2);
		assertEquals("小红", text(nearby, R.id.lvHistoryOrder, 0, R.id.tvNickName));
		// Distances are measured from the default fix. 0.004° of latitude (29.880 − 29.876) is
		// about 444 m, and 0.074° (29.950 − 29.876) is about 8.2 km, shown as 8 公里. The nearest
		// person comes first.
		assertEquals("444 米以内", text(nearby, R.id.lvHistoryOrder, 0, R.id.tvDistance));
		assertEquals("8 公里以内", text(nearby, R.id.lvHistoryOrder, 1, R.id.tvDistance));
		tapForProfile(nearby, R.id.lvHistoryOrder, 1); // after the list's header
	}

	@Test
	public void nearbyPeopleMoreAfterBeingOffline() throws Exception {
		ChooseUserTypeActivity hub = loginTwo();
		for (int i = 0; i < 11; i++) {
			User near = account("路人" + i, "1390000000" + i, "123456");
			// Eleven people are spaced 0.001° of latitude apart, so a first page of 10 leaves at
			// least one for the second.
			near.latitude = 29.88 + i / 1000.0;
			near.longitude = 121.56;
		}
		click(hub, R.id.rlNearly);
		NearlyFriendListActivity nearby = next(NearlyFriendListActivity.class);
		waitFor("the first page", () -> items(nearby, R.id.lvHistoryOrder).getCount() == 10);
		ListView list = (ListView) nearby.findViewById(R.id.lvHistoryOrder);
		// Taken from the wrapped adapter: its last view is the footer, and the footer's first
		// child is the more text.
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the tap must change nothing, not even the label. Once the network
		// is restored, the same tap loads the next page.
		shadowOf(network).setActiveNetworkInfo(null);
		more.performClick();
		assertEquals("查看更多", more.getText().toString());
		shadowOf(network).setActiveNetworkInfo(online);
		more.performClick();
		waitFor("the second page", () -> items(nearby, R.id.lvHistoryOrder).getCount() == 11);
	}

	@Test
	public void impressionsPageByPage() throws Exception {
		loginTwo();
		for (int i = 1; i <= 11; i++) {
			// Eleven ratings by me, with rising datelines; the list shows the newest first, so
			// 准时11 leads page one and 准时1, the eleventh, arrives on page two at index 10.
			friend.ratings.add(new JSONObject().put("uid", me.uid).put("impression", "准时" + i).put("score", 5)
					.put("dateline", 1700000000L + i));
		}
		ImpressionActivity impressions = launch(ImpressionActivity.class, new Intent().putExtra("uid2", friend.uid));
		waitFor("the first page", () -> items(impressions, R.id.lvImpression).getCount() == 10);
		assertEquals("准时11", text(impressions, R.id.lvImpression, 0, R.id.tvImpression));
		assertEquals("小明", text(impressions, R.id.lvImpression, 0, R.id.tvNickName));
		ListView list = (ListView) impressions.findViewById(R.id.lvImpression);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		waitFor("the second page", () -> items(impressions, R.id.lvImpression).getCount() == 11);
		assertEquals("准时1", text(impressions, R.id.lvImpression, 10, R.id.tvImpression));
	}

	@Test
	public void feedbackChatsWithOperator() throws Exception {
		ChooseUserTypeActivity hub = loginTwo();
		click(hub, R.id.rlSetting);
		SettingActivity setting = next(SettingActivity.class);
		click(setting, R.id.trFeedback);
		ChattingActivity chat = next(ChattingActivity.class);
		assertEquals("客服", text(chat, R.id.tvHeader));
		type(chat, R.id.etText, "希望增加夜间拼车");
		click(chat, R.id.btnSend);
		waitFor("the feedback sent", () -> items(chat, R.id.listview).getCount() == 1);
		// Feedback goes out as an ordinary chat message, but to receiver 1671 under the header 客服.
		assertEquals(1671, server.received(4001).get(0).getInt("receiver"));
	}

	@Test
	public void clearAllChatHistory() throws Exception {
		ChooseUserTypeActivity hub = loginTwo();
		top(ChooseUserTypeActivity.class);
		write(friend, "在吗");
		waitFor("the message stored", () -> MessageDao.getInstance().getAllMessages().size() == 1);
		click(hub, R.id.rlSetting);
		SettingActivity setting = next(SettingActivity.class);
		click(setting, R.id.trLayoutEmptyRecord);
		// The 确定 label sits on the dialog's negative button, so that is the button clicked.
		Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定", confirm.getText().toString());
		confirm.performClick();
		waitFor("the history cleared", () -> MessageDao.getInstance().getAllMessages().isEmpty());
		// Clearing empties both the stored message list and the per-friend chat history.
		assertTrue(ChatMessageDao.getInstance().getChatListByUid(friend.uid).isEmpty());
	}

	@Test
	public void errorPaths() throws Exception {
		loginTwo();
		// A message of blanks: the server refuses it (111).
		ChattingActivity chat = chatWith(friend);
		type(chat, R.id.etText, "   ");
		click(chat, R.id.btnSend);
		waitFor("the refusal", () -> "私信内容为空".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal shows only as a toast, and nothing is added to the chat.
		assertEquals(0, items(chat, R.id.listview).getCount());

		// Adding a friend twice (a double tap): the second is refused (-120).
		UserInfoActivity info = profile(friend);
		waitFor("the profile", () -> info.findViewById(R.id.btnAddFriend).getVisibility() == View.VISIBLE);
		click(info, R.id.btnAddFriend);
		click(info, R.id.btnAddFriend);
		waitFor("the refusal", () -> "请勿频繁提交请求".equals(ShadowToast.getTextOfLatestToast()));
		// Despite the refused second add, the button stays hidden after the first one.
		assertEquals(View.GONE, info.findViewById(R.id.btnAddFriend).getVisibility());

		// A search that matches nobody.
		UserListActivity search = launch(UserListActivity.class);
		typeInFocus(search, R.id.etPhone, "没有这个人");
		click(search, R.id.btnSearch);
		// No match shows the no-data text and hides the list.
		waitFor("no match", () -> search.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.lvUser).getVisibility());
	}
}
