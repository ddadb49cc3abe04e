/*
 * Shows another user's profile, loaded from the server, and lets the logged-in user chat with that
 * user on the same screen by text or by press-and-hold voice recordings. onCreate starts a
 * GetPersonalCenterTask with the login user's uid and session key plus the "uid2" intent extra.
 * Only when that task succeeds are the chat-partner fields filled, the recording views found by
 * initView and the stored history loaded by initData. send posts Base64 text through
 * MessageSendTask. onTouchEvent records through SoundMeter, uploads the .amr file and then sends a
 * message pointing at the uploaded path. Both paths store the server's echo in MessageDao and
 * ChatMessageDao and append to chatMessages, which backs mAdapter.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.ChatMsgViewAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.PersonalInformation;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.parser.MessageParser;
import com.dalredex.task.AddFriendTask;
import com.dalredex.task.GetPersonalCenterTask;
import com.dalredex.task.MessageSendTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;
import com.dalredex.utils.SoundMeter;
import com.dalredex.widget.MultiDirectionSlidingDrawer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private static final String TAG = "UserInfoActivity";
	/**
	 * Null until the profile task succeeds, so every click handler that reads it checks for null
	 * first.
	 */
	private PersonalInformation personalinformation;
	/**
	 * Set to the newest instance in onCreate. Listeners, tasks and ImageLoader use it as their
	 * Context, and because it is public and static, code without a reference to this object can
	 * reach the screen (for example updateMessages).
	 */
	public static UserInfoActivity activity;
	@ViewInject(id = R.id.listview)
	ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * The same list object is handed to mAdapter, so the send and voice paths add to it directly
	 * and then call notifyDataSetChanged instead of going through the adapter.
	 */
	private List<ChatMessage> chatMessages;
	@ViewInject(id = R.id.etText)
	EditText mContentEditText;
	@ViewInject(id = R.id.btnSend)
	ImageButton mBtnSend;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLefButton;
	@ViewInject(id = R.id.imgV)
	ImageView mVImageView;
	@ViewInject(id = R.id.rbAssess)
	RatingBar mAssessRatingBar;
	@ViewInject(id = R.id.imgGender)
	ImageView mGenderImageView;
	@ViewInject(id = R.id.imgHeader)
	ImageView mHeaderImageView;
	@ViewInject(id = R.id.handle)
	ImageView mHandle;
	@ViewInject(id = R.id.btnKeyBoard)
	ImageButton mKeyBoardImageButton;
	@ViewInject(id = R.id.btnAddFriend)
	Button mAddFriendButton;
	private String chatName;
	/**
	 * The profile's uid, used as the message receiver and as the key for stored chat history. It
	 * stays 0 until the profile has loaded.
	 */
	public int chatFriendId;
	private String chatFace;
	@ViewInject(id = R.id.llLayoutUserName)
	private int chatValidate;
	@ViewInject(id = R.id.drawer)
	MultiDirectionSlidingDrawer mMultiDirectionSlidingDrawer;
	private SoundMeter mSensor;
	@ViewInject(id = R.id.btnVoice)
	ImageButton mVoiceImageButton;
	/** 录制语音按钮 **/
	private TextView mBtnRcd;
	/** 按住录音弹出的框框 **/
	private View rcChat_popup;
	// 演示动画
	private ImageView img1;
	/**
	 * Area that cancels a recording when the finger is released inside its bounds; onTouchEvent
	 * reads its window position and size.
	 */
	private LinearLayout del_re;
	/** 按键说话录制状态 **/
	private boolean btn_vocie = false;
	/** 录音时间过短提示是否正在显示 **/
	private boolean isShosrt = false;
	/** 按键说话是否取消状态 **/
	private int flag = 1;
	/**
	 * Millisecond timestamps taken at press and release; their difference divided by 1000 gives
	 * the voice length in whole seconds.
	 */
	private long startVoiceT, endVoiceT;
	// 显示语音长度
	private LinearLayout voice_rcd_hint_rcding;
	/**
	 * Hint shown first when recording starts; a delayed runnable swaps it for the recording hint
	 * after 300 ms.
	 */
	private LinearLayout voice_rcd_hint_loading;
	/**
	 * Shown for 500 ms when a recording is shorter than one whole second.
	 */
	private LinearLayout voice_rcd_hint_tooshort;

	@ViewInject(id = R.id.rlText)
	RelativeLayout mTextRelativeLayout;
	@ViewInject(id = R.id.rlVoice)
	RelativeLayout mVoiceRelativeLayout;
	@ViewInject(id = R.id.imageView1)
	ImageView imageView;
	/**
	 * File name "<chatFriendId>-<startVoiceT>.amr", for example "42-1000.amr". The same name is
	 * passed to SoundMeter and used to rebuild the file path for deletion or upload.
	 */
	private String voiceName;

	@Override
	protected int getTitleResourceId() {
		return R.string.userInfo;
	}

	@ViewInject(id = R.id.imgRz1)
	ImageView imgRz1ImageView;
	@ViewInject(id = R.id.imgRz2)
	ImageView imgRz2ImageView;
	@ViewInject(id = R.id.imgRz3)
	ImageView imgRz3ImageView;
	@ViewInject(id = R.id.imgRz4)
	ImageView imgRz4ImageView;
	@ViewInject(id = R.id.imgRz5)
	ImageView imgRz5ImageView;
	@ViewInject(id = R.id.imgRz8)
	ImageView imgRz8ImageView;
	@ViewInject(id = R.id.rtLayoutMyCar)
	View mCarLayout; 

	private static int uid;

	/**
	 * The list and adapter are created before super.onCreate, so they exist before anything the
	 * base class runs during its own onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		chatMessages = new ArrayList<ChatMessage>();
		mAdapter = new ChatMsgViewAdapter(this, chatMessages);
		super.onCreate(savedInstanceState);
		// Kept as locals because they are filled only inside the task callback below.
		TextView tvNickName = (TextView) findViewById(R.id.tvNickName);
		TextView tvSignature = (TextView) findViewById(R.id.tvSignature);
		TextView tvHome = (TextView) findViewById(R.id.tvHome);
		TextView tvCompany = (TextView) findViewById(R.id.tvCompany);
		Map<String, Object> params = new HashMap<String, Object>();
		User user = UserDao.getInstance().getLoginUser();
		params.put("uid", user.getUid());
		// "uid2" picks whose profile is shown; it is passed on without checks.
		params.put("uid2", getIntent().getSerializableExtra("uid2"));
		params.put("sessionkey", user.getSessionKey());
		// Everything that depends on the profile happens in onSucceed. If the result is null,
		// nothing is filled in and initView never runs, which leaves the recording views and
		// mSensor null.
		new GetPersonalCenterTask(this) {

			@Override
			protected String getProgressDialogMessage() {
				return getString(R.string.loading);
			}

			@Override
			protected void onSucceed(TaskResult<PersonalInformation> result) {
				super.onSucceed(result);
				personalinformation = result.getResult();
				if (personalinformation != null) {
					chatName = personalinformation.getNickname();
					chatFriendId = personalinformation.getUid();
					chatFace = personalinformation.getFace();
					chatValidate = personalinformation.getValidate();
					// initView must run first because initData and the recording flow rely on the
					// views and the SoundMeter it sets up.
					initView();
					initData();
					// The add-friend button is offered only when the profile is not already
					// followed.
					if (personalinformation.isFollow()) {
						mAddFriendButton.setVisibility(View.GONE);
					} else {
						mAddFriendButton.setVisibility(View.VISIBLE);
					}
					// medal_id is a comma-separated list. Each known id makes one badge visible:
					// "3" shows imgRz1, "5" imgRz2, "6" imgRz4, "7" imgRz5, "-2" imgRz3 and "8"
					// imgRz8, and other ids are ignored. For example, "3,8" shows imgRz1 and
					// imgRz8. Badges are only ever made visible here, never hidden.
					String medalId = personalinformation.getMedal_id();
					if (StringUtils.isNotBlank(medalId)) {
						String[] medalIds = medalId.split(",");
						if (medalIds.length > 0) {
							for (String str : medalIds) {
								if (str.equals("3")) {
									imgRz1ImageView.setVisibility(View.VISIBLE);
								} else if (str.equals("5")) {
									imgRz2ImageView.setVisibility(View.VISIBLE);
								} else if (str.equals("6")) {
									imgRz4ImageView.setVisibility(View.VISIBLE);
								} else if (str.equals("7")) {
									imgRz5ImageView.setVisibility(View.VISIBLE);
								} else if (str.equals("-2")) {
									imgRz3ImageView.setVisibility(View.VISIBLE);
								} else if (str.equals("8")) {
									imgRz8ImageView.setVisibility(View.VISIBLE);
								}
							}
						} else {
							if (medalId.equals("3")) {
								imgRz1ImageView.setVisibility(View.VISIBLE);
							} else if (medalId.equals("5")) {
								imgRz2ImageView.setVisibility(View.VISIBLE);
							} else if (medalId.equals("6")) {
								imgRz4ImageView.setVisibility(View.VISIBLE);
							} else if (medalId.equals("7")) {
								imgRz5ImageView.setVisibility(View.VISIBLE);
							} else if (medalId.equals("-2")) {
								imgRz3ImageView.setVisibility(View.VISIBLE);
							} else if (medalId.equals("8")) {
								imgRz8ImageView.setVisibility(View.VISIBLE);
							}
						}

					}
					tvNickName.setText(personalinformation.getNickname());
					tvSignature.setText(personalinformation.getSignature());
					// The avatar URL is the host string plus the face path plus the viewer's
					// credentials. For example, face "/a.jpg" with uid 7 and session key k gives
					// host + "/a.jpg?uid=7&sessionkey=k".
					ImageLoader imageLoader = new ImageLoader(
							UserInfoActivity.activity);
					String face = personalinformation.getFace();
					if (StringUtils.isNotBlank(face)) {
						String url = DalreDexApplication.getContext().getString(
								R.string.host).concat(face);
						url = url.concat("?uid=").concat(user.getUid() + "&sessionkey=")
								.concat(user.getSessionKey());
						imageLoader.DisplayImage(url, face, mHeaderImageView,
								false, false);
					}
					// Gender 1 shows the boy icon; any other value shows the girl icon.
					if (personalinformation.getGender() == 1) {
						mGenderImageView.setImageResource(R.drawable.boy);

					} else {
						mGenderImageView.setImageResource(R.drawable.girl);
					}
					// The score is used as the rating bar's raw progress value, with no scaling.
					mAssessRatingBar.setProgress(personalinformation.getScore());
					if (personalinformation.getValidate() == 1) {
						mVImageView.setVisibility(View.VISIBLE);
					} else {
						mVImageView.setVisibility(View.GONE);
					}
					tvHome.setText(personalinformation.getProvince()
							+ personalinformation.getCity()
							+ personalinformation.getArea());
					tvCompany.setText(personalinformation.getCompany());
				}
			}
		}.execute(params);
	}

	/**
	 * Replaces the adapter's contents with the stored history for chatFriendId and attaches the
	 * adapter to the list. The list has no adapter until this runs. A null result from the DAO
	 * leaves the list untouched.
	 */
	public void initData() {
		List<ChatMessage> chatListByUid = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);
		if (chatListByUid != null) {
			mAdapter.clear();
			mAdapter.addData(chatListByUid);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the share button and keeps the drawer gone until recording or typing opens it, then
	 * looks up the recording views. The button's touch listener only warns when there is no SD
	 * card. It returns false, so the actual recording is driven by this activity's onTouchEvent.
	 */
	private void initView() {
		findViewById(R.id.btnShare).setVisibility(View.GONE);
		mMultiDirectionSlidingDrawer.setVisibility(View.GONE);
		mBtnRcd = (TextView) findViewById(R.id.btnRecordVoice);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) this.findViewById(R.id.img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		// //give a record sensor
		mSensor = new SoundMeter();
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!SDCardUtils.isSDCardAvailable()) {
					// SDCard不可用，提示用户
					Toast.makeText(activity,
							"您的手机无SD卡，不能进行语音聊天", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Opens the drawer and sends the typed text only when it is non-empty. The input is cleared as
	 * soon as the request starts, and the sent message is added to the list only after the server
	 * answers.
	 */
	private void send() {
		if (!mMultiDirectionSlidingDrawer.isOpened()) {
			mMultiDirectionSlidingDrawer.animateOpen();
		}
		String contString = mContentEditText.getText().toString();

		if (contString.length() > 0) {
			final ChatMessage entity = new ChatMessage();
			entity.setFriendName("阿明");
			entity.setComMeg(false);
			entity.setContent(contString);

			String content = mContentEditText.getText().toString();
			if (content == null || "".equals(content)) {
				return;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			final User loginUser = UserDao.getInstance().getLoginUser();
			params.put("uid", loginUser.getUid());
			params.put("receiver", chatFriendId);
			params.put("sessionkey", loginUser.getSessionKey());
			params.put("type", "1");
			// The text is encoded to Base64 with the platform charset and then URL-encoded.
			// Base64.DEFAULT appends a line break, so "hi" becomes "aGk=\n", which is then sent as
			// "aGk%3D%0A".
			byte[] encode = Base64.encodeToString(content.getBytes(),
					Base64.DEFAULT).getBytes();
			String b64content = new String(encode);
			b64content = URLEncoder.encode(b64content);
			params.put("content", b64content);
			new MessageSendTask(activity) {
				@Override
				protected void onSucceed(TaskResult<String> result) {
					String response = result.getResult();
					try {
						JSONObject data = new JSONObject(response);
						Message message = MessageParser.getInstance().parse(
								response);
						byte[] encode = Base64.decode(message.getContent(),
								Base64.DEFAULT);
						String b64content = new String(encode);
						message.setContent(b64content);
						// The stored Message gets the chat partner's name, id, face and validate
						// flag, with wuid set to the logged-in user.
						message.setSendername(chatName);
						message.setSenderId(chatFriendId);
						message.setSenderface(chatFace);
						message.setSendervalidate(chatValidate);
						UserDao userDao = UserDao.getInstance();
						User loginUser = userDao.getLoginUser();
						message.setWuid(loginUser.getUid());
						MessageDao.getInstance().insertMessage(message);
						// sendtime arrives in seconds and is stored in milliseconds, so 1700
						// becomes 1700000.
						long sendtime = data.optLong("sendtime") * 1000;
						ChatMessage chatMessage = new ChatMessage(
								chatFriendId, String.valueOf(sendtime), 1,
								b64content, 1, false, "", loginUser.getFace());
						ChatMessageDao.getInstance().insertChatMessage(
								chatMessage);
						chatMessages.add(chatMessage);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}.execute(params);
			// Runs right after the task starts, before any reply arrives.
			mAdapter.notifyDataSetChanged();
			mContentEditText.setText("");
			mListView.setSelection(mListView.getCount() - 1);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The recording views are found only once the profile has arrived (initView).
		if (btn_vocie && mBtnRcd != null) {
			// Recording needs external storage; without it the event goes straight to the
			// superclass.
			if (SDCardUtils.isSDCardAvailable()) {
				int[] location = new int[2];
				// Window positions of the record button and the delete area are compared with the
				// event's coordinates.
				mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];
				System.out.println("event.getAction()" + event.getAction());
				// A press counts only while idle (flag 1) and only when it lands below and to the
				// right of the button's top-left corner. It opens the drawer, shows the popup and
				// hints, starts recording to voiceName and sets flag 2.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG)
								.show();
						return false;
					}
					System.out.println("2");
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
						System.out.println("3");
						if (!mMultiDirectionSlidingDrawer.isOpened()) {
							mHandle.setVisibility(View.VISIBLE);
							mMultiDirectionSlidingDrawer
									.setVisibility(View.VISIBLE);
							mMultiDirectionSlidingDrawer.animateOpen();
						}
						img1.setVisibility(View.VISIBLE);
						mBtnRcd.setBackgroundResource(R.drawable.button_pressed);
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								// isShosrt stops this delayed swap from overriding the too-short
								// hint if the finger was released within 300 ms.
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
					mBtnRcd.setBackgroundResource(R.drawable.button_normal);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					// After a slide above the button flag is 1, but the popup still shows the
					// recording.
					if (flag == 2 || rcChat_popup.getVisibility() == View.VISIBLE) {
						// 在删除区域松开或滑到按钮上方后松开则取消录音
						if (flag != 2 || (event.getY() >= del_Y
								&& event.getY() <= del_Y + del_re.getHeight()
								&& event.getX() >= del_x
								&& event.getX() <= del_x + del_re.getWidth())) {
							rcChat_popup.setVisibility(View.GONE);
							img1.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							del_re.setVisibility(View.GONE);
							stop();
							flag = 1;
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ getString(R.string.voice_dir)
											+ voiceName);
							if (file.exists()) {
								file.delete();
							}
						} else {// 松开手势时执行录制完成
							stop();
							endVoiceT = System.currentTimeMillis();
							flag = 1;
							System.out.println("430flag" + flag);
							// Integer division truncates the length. For example, 1900 ms gives 1
							// and is sent, while 900 ms gives 0 and is rejected as too short.
							int time = (int) ((endVoiceT - startVoiceT) / 1000);
							if (time < 1) {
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
							String filePath = Environment
									.getExternalStorageDirectory()
									+ getString(R.string.voice_dir) + voiceName;
							// The voice message is added to the list at once with its local path.
							// Its chat time and content are filled in, and it is saved, only after
							// the upload and send both succeed.
							final ChatMessage chatMessage = new ChatMessage();
							final User user = UserDao.getInstance()
									.getLoginUser();
							chatMessage.setComMeg(false);
							chatMessage.setVoiceLength(time);
							chatMessage.setFriendId(chatFriendId);
							chatMessage.setSrcPath(filePath);
							chatMessage.setFace(user.getFace());
							chatMessages.add(chatMessage);
							mAdapter.notifyDataSetChanged();
							rcChat_popup.setVisibility(View.GONE);
							// 上传文件到服务器
							final String url = getString(R.string.host)
									+ "/mod-api.php?uid=" + user.getUid()
									+ "&sessionkey=" + user.getSessionKey()
									+ "&api=4004";
							LogUtil.i(TAG, "filePath---" + filePath);
							final FinalHttp fh = new FinalHttp();
							final AjaxParams params = new AjaxParams();
							try {
								File file = new File(filePath);
								if (file.exists() && file.isFile()) {
									// The file part is attached only when a regular file exists at
									// the path.
									params.put("file", file);
									LogUtil.i(TAG,
											String.format("params %s", params));
								}
								// postSync runs on its own thread and its answer is handled back on
								// the UI thread. If the file is missing, the request goes out without
								// the file part.
								new Thread() {
									@Override
									public void run() {
								// The upload reply must be JSON with code 200. Its "result" field
								// is itself a JSON string, and the non-blank "path" inside it is
								// sent as the src of a type "3" message.
								final String response = (String) fh.postSync(url, params);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								try {
								if (StringUtils.isNotBlank(response)) {
									JSONObject json = new JSONObject(response);
									String result = json.optString("result");
									int code = json.optInt("code");
									if (code == 200) {
										JSONObject jsonObject = new JSONObject(
												result);
										String path = jsonObject
												.optString("path");
										if (StringUtils.isNotBlank(path)) {
											Map<String, Object> messageParams = new HashMap<String, Object>();
											messageParams.put("uid", user.getUid());
											messageParams.put("receiver", chatFriendId);
											messageParams.put("sessionkey",
													user.getSessionKey());
											messageParams.put("type", "3");
											messageParams.put("src", path);
											new MessageSendTask(activity) {
												@Override
												protected void onSucceed(
														TaskResult<String> result) {
													String response = result
															.getResult();
													try {
														Message message = MessageParser
																.getInstance()
																.parse(response);
														byte[] encode = Base64
																.decode(message
																		.getContent(),
																		Base64.DEFAULT);
														String b64content = new String(
																encode);
														message.setContent(b64content);
														message.setSendername(chatName);
														message.setSenderId(chatFriendId);
														message.setSenderface(chatFace);
														message.setSendervalidate(chatValidate);
														message.setWuid(user
																.getUid());
														// The server's send time in seconds is converted to
														// milliseconds, as in send.
														chatMessage
																.setChattime(String
																		.valueOf(Long
																				.valueOf(message
																						.getSendTime()) * 1000));
														chatMessage
																.setContent(message
																		.getContent());
														// The chat row is saved before the Message record;
														// then the list is refreshed and scrolled to the
														// last row.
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
											}.execute(messageParams);

										}
									} else {
										// For a non-200 code, a toast appears only when status is
										// "error"; other failures are silent.
										String status = json
												.optString("status");
										if (status.equals("error")) {
											Toast.makeText(activity,
													"语音文件发送失败" + response,
													Toast.LENGTH_LONG).show();
										}
									}
								} else {
									Toast.makeText(activity,
											"语音文件发送失败" + response,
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
								// Reached if attaching the file fails, in which case the upload
								// thread is never started.
								e.printStackTrace();
							}

						}
					}
					// Release events are always consumed once recording is enabled.
					return true;
				}
				// 清空bar
				if (event.getY() < btn_rc_Y) {// 没录音
					flag = 1;
					img1.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
				} else {// 录音时了
					flag = 2;
					img1.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					del_re.setBackgroundResource(0);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Created on the thread that builds the activity, so the delayed hint changes and amplitude
	 * polls run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * stop removes this task along with the poll task.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the current amplitude, updates the level image and reposts itself every POLL_INTERVAL
	 * ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Milliseconds between amplitude polls.
	 */
	private static final int POLL_INTERVAL = 300; // 状态显示时间间隔

	@Override
	protected int getContentViewLayout() {
		return R.layout.user_info;
	}

	@Override
	protected void setupView() {
		super.setupView();

	}

	/** 开始录制语音 **/
	private void start(String name) {
		// The first poll is scheduled one interval after recording starts.
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);

	}

	/** 停止录制语音 **/
	private void stop() {
		// Pending tasks are removed before the sensor stops, so no poll reads a stopped recorder,
		// and the level image goes back to its idle state.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		imageView.setImageResource(R.drawable.yuyin_1);
	}

	@Override
	protected void onDestroy() {
		// A recording still held when the screen goes ends with it.
		if (mSensor != null) {
			stop();
		}
		super.onDestroy();
	}

	/** 显示语音音量 **/
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int: 0–2 shows yuyin_1a, 3 shows yuyin_1b, 4 shows
		// yuyin_1d, 5–9 shows yuyin_1e, and anything else shows yuyin_1. For example, 4.7 becomes
		// 4 and shows yuyin_1d.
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
			imageView.setImageResource(R.drawable.yuyin_1d);
			break;
		case 5:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 6:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 7:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
		case 8:
			imageView.setImageResource(R.drawable.yuyin_1e);
			break;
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
		findViewById(R.id.trAssess).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (personalinformation != null) {
					Intent intent = new Intent(UserInfoActivity.activity,
							ImpressionActivity.class);
					intent.putExtra("uid2", personalinformation.getUid());
					UserInfoActivity.this.startActivity(intent);
				}

			}
		});

		mHeaderImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (personalinformation != null) {
					String face = personalinformation.getFace();
					if (StringUtils.isNotBlank(face)) {
						Intent intent = new Intent(UserInfoActivity.activity,
								ShowImageActivity.class);
						intent.putExtra("face", face);
						UserInfoActivity.this.startActivity(intent);
					}
				}
			}
		});
		// Each badge shows a short label toast when tapped.
		imgRz1ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserInfoActivity.activity, "身份认证",
						Toast.LENGTH_SHORT).show();
			}
		});
		imgRz2ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserInfoActivity.activity, "公司认证",
						Toast.LENGTH_SHORT).show();
			}
		});
		imgRz3ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserInfoActivity.activity, "手机认证",
						Toast.LENGTH_SHORT).show();
			}
		});
		imgRz4ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserInfoActivity.activity, "车辆认证",
						Toast.LENGTH_SHORT).show();
			}
		});
		imgRz5ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(UserInfoActivity.activity, "保险认证",
						Toast.LENGTH_SHORT).show();
			}
		});
		mAddFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				if (personalinformation != null) {
					parameters.put("buddyid", personalinformation.getUid());
					// On success the button is hidden so the request cannot be sent twice from
					// this screen.
					new AddFriendTask(UserInfoActivity.activity) {
						@Override
						protected void onSucceed(TaskResult<Void> result) {
							super.onSucceed(result);
							mAddFriendButton.setVisibility(View.GONE);
						}
					}.execute(parameters);
				}
			}
		});

		mCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserInfoActivity.activity,
						CarInfoActivity.class);
				if (personalinformation != null) {
					intent.putExtra("uid2", personalinformation.getUid());
					UserInfoActivity.this.startActivity(intent);
					UserInfoActivity.this.overridePendingTransition(
							R.anim.zoom_enter, R.anim.zoom_exit);
				}
			}
		});

		// Switches to voice mode. Setting btn_vocie lets onTouchEvent handle recording gestures,
		// and the soft keyboard is hidden.
		mVoiceImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVoiceRelativeLayout.setVisibility(View.VISIBLE);
				mTextRelativeLayout.setVisibility(RelativeLayout.GONE);
				btn_vocie = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mContentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		mContentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!mMultiDirectionSlidingDrawer.isOpened()) {
					mMultiDirectionSlidingDrawer.animateOpen();
				}
			}
		});
		// A closed drawer and its handle are set to GONE so they take no space; opening makes both
		// visible again.
		mMultiDirectionSlidingDrawer.setOnDrawerCloseListener(
				new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						mMultiDirectionSlidingDrawer.setVisibility(View.GONE);
						mHandle.setVisibility(View.GONE);
					}
				});
		mMultiDirectionSlidingDrawer.setOnDrawerOpenListener(
				new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						mHandle.setVisibility(View.VISIBLE);
						mMultiDirectionSlidingDrawer.setVisibility(View.VISIBLE);
					}
		});
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		mHeaderLefButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserInfoActivity.this.overridePendingTransition(R.anim.zoom_enter,
						R.anim.zoom_exit);
				UserInfoActivity.this.finish();
			}
		});
		// Tapping the text area scrolls to the newest message.
		mTextRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int count = mAdapter.getCount();
				if (count > 0) {
					mListView.setSelection(count - 1);
				}

			}
		});
		mContentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// Before every text change the list jumps to its last row, so the newest message
				// stays in view while typing.
				int count = mAdapter.getCount();
				if (count > 0) {
					mListView.setSelection(count - 1);
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Returns to text mode: recording gestures are ignored again and the keyboard is requested
		// for the input field.
		mKeyBoardImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_vocie = false;
				mContentEditText.requestFocus();
				mVoiceRelativeLayout.setVisibility(View.GONE);
				mTextRelativeLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.showSoftInput(mContentEditText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	/**
	 * Reloads the stored history for chatFriendId into the adapter, opens the drawer and scrolls
	 * to the last row. Through the static activity field, code outside this screen can call it to
	 * refresh the list.
	 */
	public void updateMessages() {
		if (!mMultiDirectionSlidingDrawer.isOpened()) {
			mMultiDirectionSlidingDrawer.animateOpen();
		}
		mAdapter.clear();
		List<ChatMessage> chatListByUid = ChatMessageDao.getInstance()
				.getChatListByUid(chatFriendId);
		mAdapter.addData(chatListByUid);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount() - 1);
	}
}
