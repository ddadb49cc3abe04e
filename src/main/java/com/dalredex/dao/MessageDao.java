/*
 * Keeps one summary row per sender for the logged-in user in an afinal-managed message table.
 * insertMessage deletes the sender's existing row before saving, so only the latest message per
 * sender remains. unRead is set to 1 or 0 per sender, and getAllMessages reads the user's rows
 * newest first. The queries filter on the wuid from UserDao, so each account sees only its own
 * rows. Call getInstance first, because insertMessage saves through the static instance.
 */
package com.dalredex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Message;
import com.dalredex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageDao extends FinalDb {
    public static MessageDao instance;
    private String TAG = MessageDao.class.getSimpleName();

    private MessageDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public static MessageDao getInstance() {
        if (null == instance) {
            DaoConfig config = new DaoConfig();
            config.setContext(DalreDexApplication.getContext());
            // Built lazily with the application context on the first call.
            instance = new MessageDao(config);
        }
        return instance;
    }

    public void insertMessage(Message msg) {
        //删除原有的聊天信息 只保留一条聊天最新时间最新的那条数据
        clearDataByUid(msg);
        // Saving after the delete leaves one row for this sender and user; if the delete fails it
        // is logged and the save still runs, adding a second row.
        instance.save(msg);
    }

    /**
     * 删除一个用户 的聊天数据
     *
     * @param msg
     */
    private void clearDataByUid(Message msg) {
        // When getDatabase gives null nothing is deleted, and insertMessage still saves.
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                // The sender id comes from the message and the user id from the current login, so
                // a row saved under another account is untouched.
                String sql = "delete from message where senderId = " + msg.getSenderId() + " and wuid = "
                        + UserDao.getInstance().getLoginUser().getUid();
                db.execSQL(sql);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * 将某个用户的信息标记为未读
     *
     * @param senderId
     */
    public void addUnreadCount(long senderId) {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        // Sets a flag, not a count: the value is 1 however many messages arrive, and
        // reSetUnreadCount puts it back to 0.
        sqLiteDatabase.execSQL("UPDATE message SET unRead=1 WHERE senderId=" + senderId + " and wuid = "
                + UserDao.getInstance().getLoginUser().getUid());
    }

    /**
     * 将某个用户的信息标记为已读
     *
     * @param senderId
     */
    public void reSetUnreadCount(long senderId) {
        SQLiteDatabase sqLiteDatabase = getDatabase();
        sqLiteDatabase.execSQL("UPDATE message SET unRead=0 WHERE senderId=" + senderId + " and wuid = "
                + UserDao.getInstance().getLoginUser().getUid());
    }

    public void clearData() {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                // Removes every summary row of the logged-in user, leaving other accounts' rows.
                String sql = "delete from message where  wuid = " + UserDao.getInstance().getLoginUser().getUid();
                db.execSQL(sql);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * 判断记录是否已经存在
     *
     * @param senderId
     * @return
     */
    private boolean isExist(long senderId) {
        SQLiteDatabase db = getDatabase();
        boolean isExist = false;
        Cursor cursor = db.rawQuery("select count(*) from message where senderId = ? and wuid = "
                + UserDao.getInstance().getLoginUser().getUid(), new String[]{String.valueOf(senderId)});
        // count(*) yields one row; moveToFirst is still checked so an empty cursor gives 0.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        if (count > 0) {
            isExist = true;
        }
        return isExist;
    }

    public static void update(Message msg) {
        SQLiteDatabase db = getDatabase();
        // Only the logged-in user's row from this sender is updated.
        db.execSQL(
                "UPDATE message SET sendername =? , isComMsg = ? , sendTime  = ? , wuid = ? ,senderId = ?,  senderFace = ? ,  sendervalidate = ? , content = ? , recieverId =? , receiverName = ? , messageId = ? where senderId = "
                        + msg.getSenderId() + " and wuid = ?",
                new String[]{msg.getSendername(), msg.isComMsg() ? "1" : "0", msg.getSendTime(),
                        String.valueOf(msg.getWuid()), String.valueOf(msg.getSenderId()), msg.getSenderface(),
                        String.valueOf(msg.getSendervalidate()), msg.getContent(),
                        String.valueOf(msg.getRecieverId()), msg.getReceiverName(), String.valueOf(msg.getMessageId()),
                        String.valueOf(UserDao.getInstance().getLoginUser().getUid())
                });
    }

    /**
     * Only SQLiteException is caught; other exceptions reach the caller. A closed database gives
     * an empty list. The cursor is closed either way.
     */
    public List<Message> getAllMessages() {
        List<Message> messageList = null;
        Cursor cursor = null;
        Message message = null;
        try {
            // The list is assigned before any query, so every normal return is a non-null list.
            messageList = new ArrayList<Message>();
            StringBuilder sb = new StringBuilder();
            int uid = UserDao.getInstance().getLoginUser().getUid();
            sb.append("select  * from message WHERE   wuid = ");
            sb.append(uid);
            sb.append(" order by sendtime DESC");
            if (db.isOpen()) {
                cursor = db.rawQuery(sb.toString(), new String[]{});
                while (cursor.moveToNext()) {
                    message = new Message();
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    message.setId(id);

                    // The uid is written onto each Message rather than read from its column, since
                    // the query already filtered on it.
                    message.setWuid(uid);

                    int senderId = cursor.getInt(cursor.getColumnIndex("senderId"));

                    int recieverId = cursor.getInt(cursor.getColumnIndex("recieverId"));

                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

                    int isComMsg = cursor.getInt(cursor.getColumnIndex("isComMsg"));

                    long messageId = cursor.getLong(cursor.getColumnIndex("messageId"));

                    int messageFrom = cursor.getInt(cursor.getColumnIndex("messageFrom"));

                    int sendervalidate = cursor.getInt(cursor.getColumnIndex("sendervalidate"));

                    int unRead = cursor.getInt(cursor.getColumnIndex("unRead"));

                    String content = cursor.getString(cursor.getColumnIndex("content"));

                    String sendername = cursor.getString(cursor.getColumnIndex("sendername"));

                    String senderface = cursor.getString(cursor.getColumnIndex("senderface"));

                    String src = cursor.getString(cursor.getColumnIndex("src"));

                    String sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));

                    String receiverName = cursor.getString(cursor.getColumnIndex("receiverName"));

                    message.setSenderId(senderId);

                    message.setRecieverId(recieverId);

                    message.setType(type);

                    // isRead and isComMsg become booleans where only 1 means true, while unRead
                    // stays an int.
                    if (isRead == 1) {
                        message.setRead(true);
                    } else {
                        message.setRead(false);
                    }

                    if (isComMsg == 1) {
                        message.setComMsg(true);
                    } else {
                        message.setComMsg(false);
                    }

                    message.setMessageId(messageId);

                    message.setMessageFrom(messageFrom);

                    message.setSendervalidate(sendervalidate);

                    message.setUnRead(unRead);

                    message.setContent(content);

                    message.setSendername(sendername);

                    message.setSrc(src);

                    message.setSendTime(sendTime);

                    message.setSenderface(senderface);

                    message.setReceiverName(receiverName);

                    messageList.add(message);
                }
            }
        } catch (SQLiteException e) {
            LogUtil.e(TAG, e.toString());
            // Rows read before the error are dropped; the caller gets an empty list, not a partial
            // one.
            messageList = new ArrayList<Message>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }
}
