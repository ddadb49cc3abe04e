/*
 * Runs a one-to-one chat screen with two input modes: typed text and hold-to-record voice clips.
 * Typed text is Base64-encoded and sent through MessageSendTask. In voice mode, onTouchEvent
 * drives recording through SoundMeter, which is polled to swap a level image. On release the clip
 * is either deleted or uploaded over FinalHttp, and the returned server path is then sent as a
 * type 3 message. Each server reply is decoded, stored through MessageDao and ChatMessageDao, and
 * reflected in the static chatMessages list that backs the adapter.
 */
package com.dalredex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.ChatMsgViewAdapter;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.MessageParser;
import com.dalredex.task.MessageSendTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;
import com.dalredex.utils.SoundMeter;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for the friend whose id, name, face and validate value arrive as intent extras; the
 * logged-in user comes from UserDao for every send.
 */
public class ChattingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = ChattingActivity.class.getSimpleName();

	/**
	 * Milliseconds between amplitude polls by mPollTask, and also the delay before the first poll
	 * after start().
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * Set to the newest instance in onCreate and used as the Context for toasts, intents and
	 * MessageSendTask, including inside asynchronous callbacks.
	 */
	public static ChattingActivity activity; // 当前Activity

	/**
	 * Static backing list handed to the adapter in initData; onCreate replaces it with a fresh
	 * list, and both send paths add rows to it directly before calling notifyDataSetChanged.
	 */
	private static List<ChatMessage> chatMessages;

	private RelativeLayout mBottom;

	private TextView mBtnRcd;
	private ImageButton mBtnSend;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLefButton;

	@ViewInject(id = R.id.tvHeader)
	TextView mHeaderTitleTextView;

	@ViewInject(id = R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;

	/**
	 * True while the too-short hint is on screen; it stops the delayed loading-to-recording hint
	 * swap and is cleared 500 ms later.
	 */
	private boolean isShosrt = false;

	@ViewInject(id = R.id.etText)
	EditText mContentEditText;
	/**
	 * Voice mode switch, set by the voice and keyboard buttons; while false, onTouchEvent skips
	 * all recording logic.
	 */
	private boolean btn_vocie = false;

	@ViewInject(id = R.id.rlVoice)
	RelativeLayout mVoiceRelativeLayout;

	@ViewInject(id = R.id.rlText)
	RelativeLayout mTextRelativeLayout;

	@ViewInject(id = R.id.btnKeyBoard)
	ImageButton mKeyBoardImageButton;

	@ViewInject(id = R.id.btnVoice)
	ImageButton mVoiceImageButton;

	private static List<Message> mlist;
	/**
	 * Recording state: 1 means idle or finger slid above the button, 2 means recording with the
	 * finger on or below it. A press starts recording only when the state is 1.
	 */
	private int flag = 1;
	/**
	 * Wall-clock milliseconds at press and release; their difference in whole seconds becomes the
	 * clip length.
	 */
	private long startVoiceT, endVoiceT;
	private static int uid;
	private ChatMsgViewAdapter mAdapter;

	private ListView mListView;

	@ViewInject(id = R.id.imageView1)
	ImageView imageView;
	/**
	 * Name of the current clip, built as friendId-startMillis.amr; for example, friend 12 pressed
	 * at 5000 ms gives 12-5000.amr. The release logic reuses it to build the upload or delete
	 * path.
	 */
	private String voiceName;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;
	private Handler mHandler = new Handler();

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself every POLL_INTERVAL ms, so the level image keeps following the meter until
	 * stop() removes the callback.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	private SoundMeter mSensor;

	private ImageView img1;

	private LinearLayout del_re;
	private View rcChat_popup;

	@Override
	protected int getTitleResourceId() {
		return 0;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.chat;
	}

	/**
	 * Friend details from the extras, copied as sender fields onto every Message stored after a
	 * send.
	 */
	private String chatName;

	private String chatFace;

	private int chatValidate;

	/**
	 * Friend id from the extras. It keys the history query and serves as the receiver of sends,
	 * the prefix of voice file names and the extra passed to the profile screen.
	 */
	public int chatFriendId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initView runs before any extras are read, and chatMessages must be new
		// before initData wraps it. Without extras, initData never runs and mAdapter is never
		// created.
		super.onCreate(savedInstanceState);
		activity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		chatMessages = new ArrayList<ChatMessage>();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uid = UserDao.getInstance().getLoginUser().getUid();
			chatName = extras.getString("chatName");
			chatFriendId = extras.getInt("chatFriendId");
			chatFace = extras.getString("chatFace");
			chatValidate = extras.getInt("chatValidate");
			mHeaderTitleTextView.setText(extras.getString("chatName"));
			initData();
		}
	}

	/**
	 * Binds the views that are not injected by annotation, shows the header right button with the
	 * profile icon, and routes send button clicks to onClick.
	 */
	public void initView() {
		mHeaderRightButton.setVisibility(View.VISIBLE);
		findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
		mHeaderRightButton.setImageDrawable(getResources().getDrawable(
				R.drawable.ziliao));
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (ImageButton) findViewById(R.id.btnSend);
		mBtnRcd = (TextView) findViewById(R.id.btnRecordVoice);
		mBtnSend.setOnClickListener(this);
		mBottom = (RelativeLayout) findViewById(R.id.rlText);

		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) this.findViewById(R.id.img1);
		del_re = (LinearLayout) this.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_tooshort);

		mSensor = new SoundMeter();
		/***
		 * 按下录音按钮时检查SD卡是否可用
		 */
		mBtnRcd.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only shows a warning; returning false leaves the touch unconsumed, so the
				// button's own handling still runs.
				if (!SDCardUtils.isSDCardAvailable()) {
					LogUtil.i(TAG, "您的手机无SD卡，不能进行语音聊天");
					Toast.makeText(activity, "您的手机无SD卡，不能进行语音聊天",
							Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});

	}

	/**
	 * Wraps chatMessages in a new adapter, appends the stored history for chatFriendId, attaches
	 * the adapter to the list and hides the share button.
	 */
	public void initData() {
		/**
		 * 获取聊天信息
		 */
		mAdapter = new ChatMsgViewAdapter(ChattingActivity.this, chatMessages);
		List<ChatMessage> chatListByUid = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);
		mAdapter.addData(chatListByUid);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		findViewById(R.id.btnShare).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			send();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends only non-empty text. The list gains the new row only when the server reply arrives,
	 * not when the request is queued.
	 */
	private void send() {
		String contString = mContentEditText.getText().toString();
		if (contString.length() > 0) {
			ChatMessage entity = new ChatMessage();
			entity.setFriendName("阿华");
			entity.setComMeg(false);
			entity.setContent(contString);

			String text = mContentEditText.getText().toString();
			if (text != null && !"".equals(text)) {
				HashMap<String, Object> sendParams = new HashMap<String, Object>();
				final User loginUser = UserDao.getInstance().getLoginUser();
				sendParams.put("uid", loginUser.getUid());
				sendParams.put("receiver", chatFriendId);
				sendParams.put("sessionkey", loginUser.getSessionKey());
				sendParams.put("type", "1");
				// DEFAULT Base64 adds a trailing line break, and URL encoding then escapes it. For
				// example, "hi" becomes "aGk=\n" and then "aGk%3D%0A".
				String encodedContent = android.util.Base64.encodeToString(
						text.getBytes(), android.util.Base64.DEFAULT);
				encodedContent = URLEncoder.encode(encodedContent);
				sendParams.put("content", encodedContent);
				new MessageSendTask(activity) {

					@Override
					protected void onSucceed(TaskResult<String> taskResult) {
						// The reply carries the message back with Base64 content. It is decoded to
						// plain text and stamped with the friend's details before both DAOs store
						// it.
						String reply = taskResult.getResult();
						try {
							JSONObject jsonObject = new JSONObject(reply);

							Message message = MessageParser.getInstance()
									.parse(reply);
							byte[] bytes = Base64.decode(message.getContent(),
									android.util.Base64.DEFAULT);
							String decodedContent = new String(bytes);
							message.setContent(decodedContent);
							message.setSendername(chatName);
							message.setSenderId(chatFriendId);
							message.setSendervalidate(chatValidate);
							message.setSenderface(chatFace);
							message.setWuid(loginUser.getUid());
							MessageDao.getInstance().insertMessage(message);
							// sendtime is in seconds and is stored in milliseconds; for example,
							// 1500 becomes 1500000. A missing field gives 0.
							long date = jsonObject.optLong("sendtime") * 1000;
							ChatMessage chatMessage = new ChatMessage(
									chatFriendId, String.valueOf(date), 1,
									decodedContent, 1, false, "",
									loginUser.getFace());
							ChatMessageDao.getInstance().insertChatMessage(
									chatMessage);
							chatMessages.add(chatMessage);
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mAdapter.getCount() - 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}.execute(sendParams);

				// Runs right after the task is queued, before any reply arrives, so it only clears
				// the box and scrolls.
				mAdapter.notifyDataSetChanged();
				mContentEditText.setText("");
				mListView.setSelection(mListView.getCount() - 1);
			}
		}
	}

	private String getDate() {
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);
		return sbBuffer.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (btn_vocie) {
			if (SDCardUtils.isSDCardAvailable()) {
				System.out.println("1");
				System.out.println("362flag" + flag);
				int[] location = new int[2];
				mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];
				System.out.println("event.getAction()" + event.getAction());
				// A second press while flag is 2 skips this branch and lands in the move handling
				// below.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {

					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard",
								Toast.LENGTH_LONG).show();
						return false;
					}

					// The press must lie below and to the right of the button's top-left corner;
					// the right and bottom edges are not checked.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
						img1.setVisibility(View.VISIBLE);
						mBtnRcd.setBackgroundResource(R.drawable.button_pressed);
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);
						// After 300 ms the loading hint gives way to the recording hint, unless a
						// too-short release has already taken over the popup.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (!isShosrt) {
									voice_rcd_hint_loading
											.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						img1.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						startVoiceT = System.currentTimeMillis();
						voiceName = chatFriendId + "-" + startVoiceT + ".amr";
						start(voiceName);
						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开手势时执行录制完成

					System.out.println("4");
					// The release always restores the button and hides the recording hint, even
					// when nothing was recording.
					mBtnRcd.setBackgroundResource(R.drawable.button_normal);

					voice_rcd_hint_rcding.setVisibility(View.GONE);
					// After a slide above the button flag is 1, but the popup still shows the
					// recording.
					if (flag == 2 || rcChat_popup.getVisibility() == View.VISIBLE) {// 正在录音
						LogUtil.i(TAG, "350");
						// The release counts as "delete" inside del_re's bounds, edges included, or
						// after a slide above the button. Anywhere else keeps and uploads the
						// recording.
						if (flag == 2 && !(event.getY() >= del_Y
								&& event.getY() <= del_Y
										+ del_re.getHeight()
								&& event.getX() >= del_x && event.getX() <= del_x
								+ del_re.getWidth())) {// 松开手指时不在删除区域内
							img1.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							del_re.setVisibility(View.GONE);
							// 保存数据

							LogUtil.i(TAG, "374");
							stop();
							endVoiceT = System.currentTimeMillis();
							flag = 1;
							// The length is truncated to whole seconds: 1999 ms gives 1, and 999
							// ms gives 0, which is rejected as too short.
							int secondTime = (int) ((endVoiceT - startVoiceT) / 1000);
							// A too-short clip shows the too-short hint for 500 ms, then hides the
							// popup; nothing is uploaded or stored.
							if (secondTime < 1) {
								isShosrt = true;
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_tooshort
										.setVisibility(View.VISIBLE);
								mHandler.postDelayed(new Runnable() {
									public void run() {
										voice_rcd_hint_tooshort
												.setVisibility(View.GONE);
										rcChat_popup.setVisibility(View.GONE);
										isShosrt = false;

									}
								}, 500);
								return false;
							}
							final String filePath = Environment
									.getExternalStorageDirectory()
									+ getString(R.string.voice_dir)
									+ voiceName;
							// The row appears at once with the local path and length. Its chat
							// time and content are filled in, and it is stored, only after the
							// send reply arrives.
							final ChatMessage chatMessage = new ChatMessage();
							final User loginUser = UserDao.getInstance()
									.getLoginUser();
							chatMessage.setComMeg(false);
							chatMessage.setVoiceLength(secondTime);
							chatMessage.setFriendId(chatFriendId);
							chatMessage.setSrcPath(filePath);
							chatMessage.setFace(loginUser.getFace());
							chatMessages.add(chatMessage);
							mAdapter.notifyDataSetChanged();
							LogUtil.i(TAG, "400");
							rcChat_popup.setVisibility(View.GONE);
							// The session travels in the query string with api=4004, while the
							// clip goes as the multipart "file" part.
							String voiceUrl = getString(R.string.host)
									+ "mod-api.php?" + "uid="
									+ loginUser.getUid() + "&sessionkey="
									+ loginUser.getSessionKey() + "&api=4004";

							LogUtil.i(TAG, "filePath---" + filePath);
							final FinalHttp finalHttp = new FinalHttp();
							final AjaxParams params = new AjaxParams();

							try {
								File file = new File(filePath);
								// If the file is missing, the upload still goes out with no file
								// part.
								if (file.exists() && file.isFile()) {
									params.put("file", file);
									LogUtil.i(TAG, "415"
											+ String.format("params %s", params));
								}
								LogUtil.i(TAG, "417");
								// The upload runs on its own thread and its answer is handled back on
								// the UI thread, so the send below happens only after the upload
								// finishes.
								new Thread() {
									@Override
									public void run() {
								// postSync blocks until the server answers, which is why it runs
								// on this background thread.
								final String response = (String) finalHttp.postSync(
										voiceUrl, params);
								// Toasts and adapter updates must happen on the UI thread, so the
								// response is handled there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								try {
								LogUtil.i(TAG, "419");
								// Success needs code 200 and a result field holding a JSON string
								// with a non-blank path. A blank response, a blank path or status
								// "error" shows the failure toast; any other code does nothing.
								if (StringUtils.isNotBlank(response)) {
									JSONObject jsonObject = new JSONObject(
											response);
									String result = jsonObject
											.optString("result");
									int code = jsonObject.optInt("code");
									if (code == 200) {// 上传成功
										JSONObject resultObject = new JSONObject(
												result);
										String path = resultObject
												.optString("path");

										if (StringUtils.isNotBlank(path)) {
											HashMap<String, Object> sendParams = new HashMap<String, Object>();
											sendParams.put("uid",
													loginUser.getUid());
											sendParams.put("receiver",
													chatFriendId);
											sendParams.put("sessionkey",
													loginUser.getSessionKey());
											// Type 3 sends the uploaded file's server path as src
											// instead of any text content.
											sendParams.put("type", "3");
											sendParams.put("src", path);
											new MessageSendTask(activity) {

												@Override
												protected void onSucceed(
														TaskResult<String> taskResult) {
													String reply = taskResult
															.getResult();
													try {
														Message message = MessageParser
																.getInstance()
																.parse(reply);
														byte[] bytes = Base64
																.decode(message
																		.getContent(),
																		android.util.Base64.DEFAULT);
														String decodedContent = new String(
																bytes);
														message.setContent(decodedContent);
														message.setSendername(chatName);
														message.setSenderId(chatFriendId);
														message.setSenderface(chatFace);
														message.setSendervalidate(chatValidate);
														message.setWuid(loginUser
																.getUid());
														// The server send time is in seconds, so multiplying
														// by 1000 stores milliseconds; for example, 1500
														// becomes 1500000.
														chatMessage
																.setChattime(String
																		.valueOf(Long
																				.valueOf(message
																						.getSendTime())
																				.longValue() * 1000));
														chatMessage.setContent(message
																.getContent());
														// This is the same chatMessage object already in the
														// list, so notifyDataSetChanged shows the filled-in
														// time and content without adding a second row.
														ChatMessageDao
																.getInstance()
																.insertChatMessage(
																		chatMessage);
														MessageDao
																.getInstance()
																.insertMessage(
																		message);
														mAdapter.notifyDataSetChanged();
														mListView
																.setSelection(mAdapter
																		.getCount() - 1);
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											}.execute(sendParams);
										} else {
											Toast.makeText(activity,
													"语音文件发送失败",
													Toast.LENGTH_LONG).show();
										}
									} else if (jsonObject.optString("status")
											.equals("error")) {
										Toast.makeText(activity, "语音文件发送失败",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(activity, "语音文件发送失败",
											Toast.LENGTH_LONG).show();
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}
									}
								});
									}
								}.start();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} else {// 松开手指时在删除区域内，取消录音
							// Cancel path: stops recording, hides the popup and deletes the clip.
							// If the clip is absent and its folder does not exist, the folder is
							// created instead.
							rcChat_popup.setVisibility(View.GONE);
							img1.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							del_re.setVisibility(View.GONE);
							stop();
							flag = 1;
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ getString(R.string.voice_dir)
									+ voiceName);
							if (file.exists()) {
								file.delete();
							} else if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
						}
					}
					// Every release in voice mode is consumed here, whether it kept, rejected or
					// cancelled the clip.
					return true;
				} else {

					// Moving above the record button drops back to idle (flag 1), so a later
					// ACTION_UP cancels the recording instead of sending it. Moving back onto or
					// below it re-arms flag 2.
					if (event.getY() < btn_rc_Y) {// 手势位置在语音录制按钮上方
						flag = 1;
						img1.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.GONE);
					} else {

						// Also reached by a second press while flag is 2. It re-arms the
						// send-on-release behaviour and shows the level image again.
						LogUtil.i(TAG, "489");
						flag = 2;
						img1.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						del_re.setVisibility(View.GONE);
						del_re.setBackgroundResource(0);

					}
					LogUtil.i(TAG, "495");
				}

			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		String tag = getIntent().getAction();
		if (StringUtils.isNotBlank(tag)) {
			if (tag.equals(DriverMainActivity.TAG)) {
				startActivity(new Intent(activity, DriverMainActivity.class));
			} else if (tag.equals(PassengerMainActivity.TAG)) {
				startActivity(new Intent(activity, PassengerMainActivity.class));
			}
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		super.onBackPressed();
	}

	/**
	 * Starts the meter writing to the given name, then schedules the first amplitude poll.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes pending polls before stopping the meter, so no later poll reads it, then resets the
	 * level image to its idle frame.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		imageView.setImageResource(R.drawable.yuyin_1);
	}

	@Override
	protected void onDestroy() {
		// A recording still held when the screen goes ends with it.
		stop();
		super.onDestroy();
	}

	/**
	 * Truncates the amplitude to an int. Values 0 to 2 show yuyin_1a, 3 shows 1b, 4 shows 1c, 5
	 * shows 1d and 6 to 9 show 1e; anything else, including negatives and 10 or more, shows
	 * yuyin_1. For example, 4.8 becomes 4 and shows yuyin_1c.
	 */
	private void updateDisplay(double signalEMA) {
		LogUtil.i(TAG, "-----" + signalEMA);

		switch ((int) signalEMA) {
		case 0:
		case 1:
			imageView.setImageResource(R.drawable.yuyin_1a);
			break;
		case 2:
			imageView.setImageResource(R.drawable.yuyin_1a);
			break;
		case 3:
			imageView.setImageResource(R.drawable.yuyin_1b);
			break;
		case 4:
			imageView.setImageResource(R.drawable.yuyin_1c);
			break;
		case 5:
			imageView.setImageResource(R.drawable.yuyin_1d);
			break;
		case 6:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 7:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 8:
		case 9:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		default:
			imageView.setImageResource(R.drawable.yuyin_1);
			break;
		}
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// 转到语音输入模式
		mVoiceImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice mode swaps the input bars, enables recording in onTouchEvent and hides the
				// soft keyboard.
				mVoiceRelativeLayout.setVisibility(View.VISIBLE);
				mTextRelativeLayout.setVisibility(View.GONE);
				btn_vocie = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							mContentEditText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		mHeaderRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the friend's profile, passing the friend id under the "uid2" extra.
				Intent intent = new Intent(activity, UserInfoActivity.class);
				intent.putExtra("uid2", chatFriendId);
				startActivity(intent);
			}

		});

		mHeaderLefButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same routing as onBackPressed, but it finishes this screen directly instead of
				// going through back handling.
				String tag = getIntent().getAction();
				if (StringUtils.isNotBlank(tag)) {
					if (tag.equals(DriverMainActivity.TAG)) {
						startActivity(new Intent(activity,
								DriverMainActivity.class));
					} else if (tag.equals(PassengerMainActivity.TAG)) {
						startActivity(new Intent(activity,
								PassengerMainActivity.class));
					}
					overridePendingTransition(R.anim.zoom_enter,
							R.anim.zoom_exit);
				}
				finish();
			}
		});

		// 增加返回到列表的底部
		mTextRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text bar jumps to the newest row; an empty list is skipped so no
				// selection of -1 is made.
				int itemCount = mAdapter.getCount();
				if (itemCount > 0) {
					mListView.setSelection(itemCount - 1);
				}
			}
		});

		mContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Scrolls to the newest row before each text change, keeping the latest messages
				// in view while typing.
				int itemCount = mAdapter.getCount();
				if (itemCount > 0) {
					mListView.setSelection(itemCount - 1);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 转到文字输入模式
		mKeyBoardImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text mode turns recording off, swaps the bars back and asks for the soft
				// keyboard.
				btn_vocie = false;
				mVoiceRelativeLayout.setVisibility(View.GONE);
				mTextRelativeLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.showSoftInput(mContentEditText,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	/**
	 * Replaces the adapter contents with the stored history for the current friend, then scrolls
	 * to the end; it needs initData to have created mAdapter first.
	 */
	public void updateMessages() {
		List<ChatMessage> chatListByUid = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);
		mAdapter.clear();
		mAdapter.addData(chatListByUid);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

}
