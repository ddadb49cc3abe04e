package com.dalredex.apihandler;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Base64;

import com.dalredex.R;
import com.dalredex.activity.ChattingActivity;
import com.dalredex.activity.ChooseUserTypeActivity;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.activity.MessageActivity;
import com.dalredex.activity.PassengerOrderDetailMapActivity;
import com.dalredex.activity.PassengerRouteDetailMapActivity;
import com.dalredex.activity.UserInfoActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UnReadMsgCountDao;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.MessageParser;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 普通消息通知 handler.
 *
 */
public class MessageHandler implements ApiHandler {

	private final static String TAG = "MessageHandler";
	public static ApiHandler instance;

	/**
	 * instance
	 */
	public static ApiHandler getInstance() {

		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}
	
	private HashMap<String, Object> hashMap;

	/**
	 * 处理服务器下发的响应数据
	 */
	@Override
	public void handleApiResponse(final String data) {
		new AsyncTask<Object, Integer, Message>() {
			@Override
			protected Message doInBackground(Object... params) {
				Message message = null;
				hashMap = new HashMap<String, Object>();
				try {
					/* 解析服务器端下发的数据 */
					message = MessageParser.getInstance().parse(data);
					byte[] b = Base64.decode(message.getContent(), Base64.DEFAULT);
					message.setContent(new String(b));

					message.setWuid(UserDao.getInstance().getLoginUser()
							.getUid());
				} catch (JSONException e) {
					LogUtil.e(TAG, e.toString());
				}
				return message;
			}

			@Override
			protected void onPostExecute(Message message) {
				// Data that is not JSON gives no message: nothing to store or confirm.
				if (message == null) {
					return;
				}
				String src = message.getSrc();
				final Context context = DalreDexApplication.getContext();
				int senderId = message.getSenderId();
				if (StringUtils.isNotBlank(src)) {
					// 语音消息
					UserDao.getInstance().getLoginUser();
					String filePath = message.getSrc();
					File file = new File(filePath);
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						message.setSrc(filePath);
						message.setRead(false);
						message.setComMsg(true);
						message.setMessageFrom(0);
						
						hashMap.put("msgid", message.getMessageId());
						ChatMessage record = new ChatMessage(senderId, message.getSendTime(), message.getMessageFrom(),
								message.getContent(), message.getType(), message.isComMsg(), message.getSrc(), message.getSenderface());
						ChatMessageDao.getInstance().insertChatMessage(record);
						MessageDao.getInstance().insertMessage(message);

						/* 获得当前手机正在运行的Activity的信息 */
						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
						ComponentName cn = rti.topActivity;
						String className = cn.getClassName();
						boolean isChatActivityTop = className.equals("com.dalredex.activity."
								+ ChattingActivity.class.getSimpleName());
						boolean isMyMessageActivityTop = className.equals("com.dalredex.activity."
								+ MessageActivity.class.getSimpleName());
						boolean isPassengerOrderDetailMapActivityTop = className.equals("com.dalredex.activity."
								+ PassengerOrderDetailMapActivity.class.getSimpleName());
						boolean isDriverOrderDetailMapActivityTop = className.equals("com.dalredex.activity."
								+ DriverOrderDetailMapActivity.class.getSimpleName());
						boolean isUserInfoActivityTop = className.equals("com.dalredex.activity."
								+ UserInfoActivity.class.getSimpleName());
						boolean isPassengerRouteDetailActivityTop = className.equals("com.dalredex.activity."
								+ PassengerRouteDetailMapActivity.class.getSimpleName());

						
						
						boolean isDriverOrderDetailMapActivityCurrent = false;
						if (isDriverOrderDetailMapActivityTop) {
							int chatFriendId = DriverOrderDetailMapActivity.chatFriendId;
							if (chatFriendId == senderId) {
								isDriverOrderDetailMapActivityCurrent = true;
							}
						}
						if (isDriverOrderDetailMapActivityCurrent) {
							DriverOrderDetailMapActivity.activity.updateMessages();
						}

						boolean isPassengerOrderDetailMapActivityCurrent = false;
						if (isPassengerOrderDetailMapActivityTop) {
							int chatid = PassengerOrderDetailMapActivity.activity.chatFriendId;
							if (chatid == senderId) {
								isPassengerOrderDetailMapActivityCurrent = true;
							}
						}
						if (isPassengerOrderDetailMapActivityCurrent) {
							PassengerOrderDetailMapActivity.activity.updateMessages();
						}

						boolean isUserInfoActivityCurrent = false;
						if (isUserInfoActivityTop) {
							int chatid = UserInfoActivity.activity.chatFriendId;
							if (chatid == senderId) {
								isUserInfoActivityCurrent = true;
							}
						}
						if (isUserInfoActivityCurrent) {
							UserInfoActivity.activity.updateMessages();
						}

						boolean isPassengerRouteDetailActivityCurrent = false;
						if (isPassengerRouteDetailActivityTop) {
							int chatid = PassengerRouteDetailMapActivity.activity.chatFriendId;
							if (chatid == senderId) {
								isPassengerRouteDetailActivityCurrent = true;
							}
						}
						if (isPassengerRouteDetailActivityCurrent) {
							PassengerRouteDetailMapActivity.activity.updateMessages();
						}
						
						
						boolean isChatActivityCurrent = false;
						if (isChatActivityTop) {
							int chatid = ChattingActivity.activity.chatFriendId;
							if (chatid == senderId) {
								isChatActivityCurrent = true;
							}
						}
						if (isChatActivityCurrent) {
							// 若和用户是聊天状态，更新聊天列表
							ChattingActivity.activity.updateMessages();
						}

						if (isMyMessageActivityTop) {
							MessageActivity instance = MessageActivity.activity;
							if (instance != null) {
								instance.updateDialog();
							}
						}

					} catch (Exception e) {
						LogUtil.e(TAG, e.toString());
					}
				} else {
					/* 将消息存入ChatMessage表 */
					message.setRead(false);
					message.setComMsg(true);
					message.setMessageFrom(0);
					
					hashMap.put("msgid", message.getMessageId());
					
					ChatMessage record = new ChatMessage(senderId, message.getSendTime(),
									message.getMessageFrom(), message.getContent(), message.getType(), message.isComMsg(), message.getSrc(), message.getSenderface());
					ChatMessageDao.getInstance().insertChatMessage(record);
					
					/* 将消息存入Message表 */
					MessageDao.getInstance().insertMessage(message);
				}
					// 发送消息处理确认包
				confirmReceivedMessage();
				// 声音提示
				MediaPlayer mp = MediaPlayer.create(context,R.raw.voice);
				mp.start();
				/* 获得当前手机正在运行的Activity的信息 */
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.RunningTaskInfo rti = am.getRunningTasks(1).get(0);
				ComponentName cn = rti.topActivity;
				boolean isChatActivityTop = cn.getClassName().equals("com.dalredex.activity."
								+ ChattingActivity.class.getSimpleName());
				boolean isChooseUserTypeActivityTop = cn.getClassName().equals("com.dalredex.activity."
								+ ChooseUserTypeActivity.class.getSimpleName());
				boolean isMyMessageActivityTop = cn.getClassName().equals("com.dalredex.activity."
								+ MessageActivity.class.getSimpleName());
				//根据不同userType 判断当前Activity
				boolean isPassengerOrderDetailMapActivityTop = cn.getClassName().equals("com.dalredex.activity."
						+ PassengerOrderDetailMapActivity.class.getSimpleName());
				boolean isDriverOrderDetailMapActivityTop = cn.getClassName().equals("com.dalredex.activity."
						+ DriverOrderDetailMapActivity.class.getSimpleName());
				boolean isUserInfoActivityTop = cn.getClassName().equals("com.dalredex.activity."
						+ UserInfoActivity.class.getSimpleName());
				boolean isPassengerRouteDetailMapActivityTop = cn.getClassName().equals("com.dalredex.activity."
						+ PassengerRouteDetailMapActivity.class.getSimpleName());
				
				//获取不同userType下正在聊天的用户信息 判断该用户正在聊天标识
				boolean isDriverOrderDetailMapActivityCurrent = false;
				if (isDriverOrderDetailMapActivityTop) {
					int chatFriendId = DriverOrderDetailMapActivity.chatFriendId;
					if (chatFriendId == senderId) {
						isDriverOrderDetailMapActivityCurrent = true;
					}
				}
				if (isDriverOrderDetailMapActivityCurrent) {
					DriverOrderDetailMapActivity.activity.updateMessages();
				}

				boolean isPassengerOrderDetailMapActivityCurrent = false;
				if (isPassengerOrderDetailMapActivityTop) {
					int chatid = PassengerOrderDetailMapActivity.activity.chatFriendId;
					if (chatid == senderId) {
						isPassengerOrderDetailMapActivityCurrent = true;
					}
				}
				if (isPassengerOrderDetailMapActivityCurrent) {
					PassengerOrderDetailMapActivity.activity.updateMessages();
				}

				boolean isUserInfoActivityCurrent = false;
				if (isUserInfoActivityTop) {
					int chatid = UserInfoActivity.activity.chatFriendId;
					if (chatid == senderId) {
						isUserInfoActivityCurrent = true;
					}
				}
				if (isUserInfoActivityCurrent) {
					UserInfoActivity.activity.updateMessages();
				}				

				/*更新底部未读信息显示*/
				UnReadMsgCountDao.getInstance().updateUnreadCount("n3", 1);
				if(isChooseUserTypeActivityTop){
					ChooseUserTypeActivity instance = ChooseUserTypeActivity.activity;
					if (instance != null) {
						instance.upDataView();
					}
				}
				
				
				boolean isPassengerRouteDetailMapActivityCurrent = false;
				if (isPassengerRouteDetailMapActivityTop) {
					int chatid = PassengerRouteDetailMapActivity.activity.chatFriendId;
					if (chatid == senderId) {
						isPassengerRouteDetailMapActivityCurrent = true;
					}
				}
				if (isPassengerRouteDetailMapActivityCurrent) {
					PassengerRouteDetailMapActivity.activity.updateMessages();
				}
				
				ChattingActivity instance = ChattingActivity.activity;
				if (instance != null) {
					boolean isChatActivityCurrent = false;
					if (isChatActivityTop) {
						int chatid = instance.chatFriendId;
						if (chatid == senderId) {
							isChatActivityCurrent = true;
						}
					}
					if (isChatActivityCurrent) {
						// 若和用户是聊天状态，更新聊天列表
						ChattingActivity.activity.updateMessages();
					}

					// 当前消息+1
					MessageDao.getInstance().addUnreadCount(senderId);
	
					if (isMyMessageActivityTop) {
						MessageActivity myMessage = MessageActivity.activity;
						if (myMessage != null) {
							// 更新消息列表
							myMessage.updateDialog();
						}
					} else {
						boolean result = false;
						if (isChatActivityCurrent || isDriverOrderDetailMapActivityCurrent
								|| isPassengerOrderDetailMapActivityCurrent
								|| isUserInfoActivityTop
								|| isPassengerRouteDetailMapActivityCurrent) {
							result = true;
						}
						if (!result) {
							// 用户不在“消息中心”及当前聊天界面时显示notification
								Intent notifyIntent = new Intent(context, MessageActivity.class);
								notifyIntent.setAction("fromNotification");
								notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								/*
								 * 为notifyIntent配置一个PendingIntent
								 */
								PendingIntent appIntent = PendingIntent.getActivity(context,
										0, notifyIntent, 0);
								Notification notification = new Notification();
								notification.icon = R.drawable.logo_vp;
								String msg = message.getSendername()
										+ ": " + message.getContent();
								notification.tickerText = msg;
								// 设置点击后的Intent
								notification.setLatestEventInfo(context, "聊天",
										msg, appIntent);

								/* 为Notification配置id并发送 */
								NotificationManager myNotiManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								myNotiManager.notify(1, notification);
						}
					}
					super.onPostExecute(message);
				} else {
					// 没有聊天界面时同样计未读，并更新打开着的消息列表
					MessageDao.getInstance().addUnreadCount(senderId);
					if (isMyMessageActivityTop) {
						MessageActivity.activity.updateDialog();
					}
					boolean result = false;
					if (isMyMessageActivityTop || isDriverOrderDetailMapActivityCurrent
							|| isPassengerOrderDetailMapActivityCurrent
							|| isUserInfoActivityTop
							|| isPassengerRouteDetailMapActivityCurrent) {
						result = true;
					}
					if (!result) {
							Intent notifyIntent = new Intent(context,
									MessageActivity.class);
							notifyIntent.setAction("fromNotification");
							notifyIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							/*
							 * 为notifyIntent配置一个PendingIntent
							 */
							PendingIntent appIntent = PendingIntent
									.getActivity(context, 0,
											notifyIntent, 0);
							Notification notification = new Notification();
							notification.icon = R.drawable.logo_vp;
							String msg = message.getSendername() + ": "
									+ message.getContent();
							notification.tickerText = msg;
							// 设置点击后的Intent
							notification.setLatestEventInfo(context,
									"聊天", msg, appIntent);

							/* 为Notification配置id并发送 */
							NotificationManager myNotiManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							myNotiManager.notify(1, notification);
					}
				}
			}

			
		}.execute();
	}

	/**
	 * 发送普通消息确认报文
	 */
	private void confirmReceivedMessage() {
		// 参数
		User loginUser = UserDao.getInstance().getLoginUser();
		hashMap.put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		hashMap.put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		hashMap.put(DalreDexConstants.PARAM_API, 4002);
		JSONObject jsonObject = new JSONObject();
		try {
			Set<String> keys = hashMap.keySet();
			for (String key : keys) {
				jsonObject.put(key, hashMap.get(key));
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
		}

		// 发送
		ClientConnection clientConnection = ClientConnection.getInstance();
		INonBlockingConnection nbc = clientConnection.getNbc();
		String buffer = jsonObject.toString() + '\u0001';
		try {
			LogUtil.i(TAG, MessageHandler.class.getSimpleName()
					+ "  remote send data, length " + buffer.length() + "\n");
			LogUtil.i("write -- ", "write --" + buffer.length());
			nbc.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
