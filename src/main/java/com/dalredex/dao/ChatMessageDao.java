/*
 * Stores chat messages through an afinal FinalDb singleton, with each row scoped by its wuid
 * column to the logged-in user from UserDao. Messages are saved with the ORM, while the per-friend
 * read, the read flag and clearing use raw SQL against the ChatMessage table. Call getInstance
 * first, because insertChatMessage saves through the static instance.
 */
package com.dalredex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.ChatMessage;
import com.dalredex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ChatMessageDao extends FinalDb {
	private SQLiteDatabase db;
	private String TAG = ChatMessageDao.class.getSimpleName();
	public static ChatMessageDao instance;

	private ChatMessageDao(DaoConfig daoConfig) {
		super(daoConfig);
		// Keeps the raw SQLiteDatabase for the hand-written query in getChatListByUid.
		db = ChatMessageDao.this.getDatabase();
	}

	public static ChatMessageDao getInstance() {
		// Created lazily on the first call, using the application context rather than a caller's.
		if (null == instance) {
			DaoConfig config = new DaoConfig();
			config.setContext(DalreDexApplication.getContext());
			instance = new ChatMessageDao(config);
		}
		return instance;
	}

	public static void updateIsReadById(long chatMsgId) {
		// Stores the read flag as '1', which getChatListByUid maps back to true.
		getDatabase().execSQL("UPDATE ChatMessage SET isRead='1' WHERE id=" + chatMsgId);
	}

	public void insertChatMessage(ChatMessage chatMessage) {
		// Tags the message with the logged-in user's uid so the per-user read and clearData find
		// it.
		chatMessage.setWuid(UserDao.getInstance().getLoginUser().getUid());
		instance.save(chatMessage);
	}

	/**
	 * 根据一个用户id获取其全部的聊天信息
	 * @param fid
	 * @return
	 */
	public List<ChatMessage> getChatListByUid(long fid) {
		// Rows are filtered by both the friend id and the logged-in uid, so another account's
		// history on the same device is not returned.
		int uid = UserDao.getInstance().getLoginUser().getUid();
		Cursor cursor = null;
		List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
		StringBuilder sb = new StringBuilder();
		sb.append("select  * from ChatMessage WHERE friendId = ");
		sb.append(fid);
		sb.append(" and  wuid = ");
		sb.append(uid);
		LogUtil.i(TAG, sb.toString());
		try {
			cursor = db.rawQuery(sb.toString(), new String[] {});
			while (cursor.moveToNext()) {
				ChatMessage chatMessage = new ChatMessage();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String chattime = cursor.getString(cursor.getColumnIndex("chattime"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				String srcPath = cursor.getString(cursor.getColumnIndex("srcPath"));
				String face = cursor.getString(cursor.getColumnIndex("face"));
				int voiceLength = cursor.getInt(cursor.getColumnIndex("voiceLength"));
				String friendName = cursor.getString(cursor.getColumnIndex("friendName"));
				int direction = cursor.getInt(cursor.getColumnIndex("direction"));
				long friendId = cursor.getLong(cursor.getColumnIndex("friendId"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int isComMeg = cursor.getInt(cursor.getColumnIndex("isComMeg"));
				int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
				long wuid = cursor.getLong(cursor.getColumnIndex("wuid"));
				// Integer flags become booleans: only 1 is true, so 0 or any other value reads as
				// false.
				if (isRead == 1) {
					chatMessage.setRead(true);
				} else {
					chatMessage.setRead(false);
				}
				chatMessage.setId(id);
				chatMessage.setChattime(chattime);
				chatMessage.setContent(content);
				chatMessage.setWuid(wuid);
				chatMessage.setFriendName(friendName);
				chatMessage.setDirection(direction);
				chatMessage.setFace(face);
				chatMessage.setFriendId(friendId);
				if (isComMeg == 1) {
					chatMessage.setComMeg(true);
				} else {
					chatMessage.setComMeg(false);
				}
				chatMessage.setSrcPath(srcPath);
				chatMessage.setType(type);
				chatMessage.setVoiceLength(voiceLength);
				chatMessageList.add(chatMessage);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			LogUtil.e("ChatMessageDao", e.toString());
			// On any exception the list is replaced by null, so callers must handle null as well
			// as an empty list.
			chatMessageList = null;
		}
		return chatMessageList;
	}

	public void clearData() {
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			try {
				// Deletes only the logged-in user's messages; other accounts' rows stay.
				String sql = "delete from ChatMessage where  wuid = " + UserDao.getInstance().getLoginUser().getUid();
				db.execSQL(sql);
			} catch (Exception e) {
				LogUtil.e(TAG, e.toString());
			}
		}
	}
}
