package com.dalredex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.parser.UserParser;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		UserDao.getInstance().updateCurrent(1);
		User user = UserDao.getInstance().getLoginUser();
		assertEquals(7, user.getUid());
		assertEquals("sk7", user.getSessionKey());
		assertEquals(1, user.getCurrent());

		UserDao.getInstance().insertUser(UserParser.getInstance().parse("{\"uid\":8}"));
		assertEquals(8, UserDao.getInstance().getLoginUser().getUid());
	}

	@Test
	public void conversationsKeepTheLatestMessageAndAnUnreadFlagPerSender() {
		MessageDao dao = MessageDao.getInstance();
		dao.insertMessage(message(3, "旧消息"));
		dao.insertMessage(message(3, "新消息"));
		dao.insertMessage(message(4, "other"));
		dao.addUnreadCount(3);

		List<Message> messages = dao.getAllMessages();
		assertEquals(2, messages.size());
		Message fromThree = messages.get(0).getSenderId() == 3 ? messages.get(0) : messages.get(1);
		assertEquals("新消息", fromThree.getContent());
		assertEquals(1, fromThree.getUnRead());

		dao.reSetUnreadCount(3);
		for (Message message : dao.getAllMessages()) {
			assertEquals(0, message.getUnRead());
		}
	}

	@Test
	public void chatHistoryIsPerFriendMarkedReadAndClearedForTheUser() {
		ChatMessageDao dao = ChatMessageDao.getInstance();
		dao.insertChatMessage(new ChatMessage(3, "1000", 0, "你好", 1, true, "", "face.png"));
		dao.insertChatMessage(new ChatMessage(3, "2000", 1, "hi", 1, false, "", "me.png"));
		dao.insertChatMessage(new ChatMessage(4, "3000", 0, "other", 1, true, "", ""));

		List<ChatMessage> chat = dao.getChatListByUid(3);
		assertEquals(2, chat.size());
		assertEquals("你好", chat.get(0).getContent());
		assertTrue(chat.get(0).isComMeg());
		assertFalse(chat.get(0).isRead());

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
