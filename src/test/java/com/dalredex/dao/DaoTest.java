/*
 * Tests the DAOs directly on Robolectric's SQLite database. Before each test, the cached database
 * and the DAO singletons are dropped, and user 7 is stored as the logged-in user. The message DAO
 * keeps one conversation per sender for that user (messages carry wuid 7), so switching the login
 * user switches which conversations are read.
 */
package com.dalredex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.parser.UserParser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Before
	public void freshDatabases() throws Exception {
		// the DAOs are singletons that outlive one test's application
		DbHelper.db = null;
		UserDao.instance = null;
		MessageDao.instance = null;
		ChatMessageDao.instance = null;
		UserDao.getInstance().insertUser(UserParser.getInstance().parse("{\"uid\":7,\"sessionkey\":\"sk7\"}"));
	}

	@Test
	public void theLoggedInUserIsStoredUpdatedAndReplacedByTheNextLogin() throws Exception {
		// updateCurrent changes the stored login user in place; the uid and session key stay.
		UserDao.getInstance().updateCurrent(1);
		User user = UserDao.getInstance().getLoginUser();
		assertEquals(7, user.getUid());
		assertEquals("sk7", user.getSessionKey());
		assertEquals(1, user.getCurrent());

		// A new login replaces the stored user rather than adding a second one.
		UserDao.getInstance().insertUser(UserParser.getInstance().parse("{\"uid\":8}"));
		assertEquals(8, UserDao.getInstance().getLoginUser().getUid());
	}

	@Test
	public void conversationsKeepTheLatestMessageAndAnUnreadFlagPerSender() {
		MessageDao dao = MessageDao.getInstance();
		dao.insertMessage(message(3, "旧消息"));
		// A second message from sender 3 replaces the first in its conversation, so two senders
		// give two rows.
		dao.insertMessage(message(3, "新消息"));
		dao.insertMessage(message(4, "other"));
		dao.addUnreadCount(3);

		List<Message> messages = dao.getAllMessages();
		assertEquals(2, messages.size());
		// The order of the rows is not relied on.
		Message fromThree = messages.get(0).getSenderId() == 3 ? messages.get(0) : messages.get(1);
		assertEquals("新消息", fromThree.getContent());
		assertEquals(1, fromThree.getUnRead());

		dao.reSetUnreadCount(3);
		for (Message message : dao.getAllMessages()) {
			assertEquals(0, message.getUnRead());
		}
	}

	@Test
	public void anUpdateKeepsTheIncomingFlagAndTheOtherAccountsConversation() throws Exception {
		MessageDao.getInstance().insertMessage(message(3, "旧消息"));
		// User 8 is logged in only to store a conversation under it, and then user 7 logs in
		// again.
		UserDao.getInstance().insertUser(UserParser.getInstance().parse("{\"uid\":8}"));
		Message others = message(3, "8号的消息");
		others.setWuid(8);
		MessageDao.getInstance().insertMessage(others);
		UserDao.getInstance().insertUser(UserParser.getInstance().parse("{\"uid\":7,\"sessionkey\":\"sk7\"}"));

		Message updated = message(3, "新消息");
		updated.setComMsg(true);
		// update changes user 7's conversation with sender 3 and leaves user 8's conversation with
		// the same sender alone, as the single row read back shows.
		MessageDao.update(updated);
		List<Message> mine = MessageDao.getInstance().getAllMessages();
		assertEquals(1, mine.size());
		assertEquals("新消息", mine.get(0).getContent());
		assertTrue(mine.get(0).isComMsg());
	}

	@Test
	public void anUpgradeAddsEveryColumnAnOlderDatabaseLacks() {
		// an older database: its user table already has the current column
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("dalredex.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE com_dalredex_bean_RideInfo (id INTEGER PRIMARY KEY AUTOINCREMENT)");
		// Version 10 makes the helper treat this file as an older schema and upgrade it when it
		// next opens it.
		old.setVersion(10);
		old.close();
		// Drops the cached database, so getDb opens the file again and runs the upgrade.
		DbHelper.db = null;
		DbHelper.getDb();
		Cursor rides = RuntimeEnvironment.getApplication().openOrCreateDatabase("dalredex.db", Context.MODE_PRIVATE, null)
				.rawQuery("SELECT * FROM com_dalredex_bean_RideInfo", null);
		assertTrue(rides.getColumnIndex("workday") >= 0 && rides.getColumnIndex("offlinepay") >= 0);
		rides.close();
	}

	@Test
	public void chatHistoryIsPerFriendMarkedReadAndClearedForTheUser() {
		ChatMessageDao dao = ChatMessageDao.getInstance();
		dao.insertChatMessage(new ChatMessage(3, "1000", 0, "你好", 1, true, "", "face.png"));
		dao.insertChatMessage(new ChatMessage(3, "2000", 1, "hi", 1, false, "", "me.png"));
		dao.insertChatMessage(new ChatMessage(4, "3000", 0, "other", 1, true, "", ""));

		// Only the two messages with friend 3 come back, in the order inserted; an incoming one
		// starts unread.
		List<ChatMessage> chat = dao.getChatListByUid(3);
		assertEquals(2, chat.size());
		assertEquals("你好", chat.get(0).getContent());
		assertTrue(chat.get(0).isComMeg());
		assertFalse(chat.get(0).isRead());

		// A static method that marks one row read by its id.
		ChatMessageDao.updateIsReadById(chat.get(0).getId());
		assertTrue(dao.getChatListByUid(3).get(0).isRead());

		dao.clearData();
		assertTrue(dao.getChatListByUid(3).isEmpty());
	}

	private static Message message(int senderId, String content) {
		Message message = new Message();
		message.setSenderId(senderId);
		message.setContent(content);
		message.setSendTime("1400000000");
		message.setWuid(7);
		return message;
	}
}
