/*
 * Shared base of the map-plus-chat detail screens. BaseActivity calls setupView to attach an empty
 * chat adapter and registerListeners to wire back and send. The subclass then calls showNodes for
 * the map, and showChatFriend once it knows the other party; that call records the name and face,
 * loads the head image and fills the list through updateMessages. Sending posts the encoded text
 * with MessageSendTask and, on success, stores the reply in both message tables before reloading
 * the list from ChatMessageDao. The MapView's lifecycle follows onResume, onPause and onDestroy.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.adapter.ChatMsgViewAdapter;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.location.MyOverlay;
import com.dalredex.parser.MessageParser;
import com.dalredex.task.MessageSendTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the two detail screens that show a ride or a route on the map with the other party, and
 * a text chat with that party. The subclass says who the party is through getChatFriendId.
 */
public abstract class BaseChatMapActivity extends BaseActivity {

	private static final String TAG = BaseChatMapActivity.class.getSimpleName();

	@ViewInject(id = R.id.mvRide)
	MapView mMapView;
	@ViewInject(id = R.id.imgHeader)
	ImageView mHeaderImageView;
	@ViewInject(id = R.id.tvNickName)
	TextView mNicknameTextView;
	@ViewInject(id = R.id.tvStatus)
	TextView mStatusTextView;
	@ViewInject(id = R.id.tvRoute)
	TextView mRouteTextView;
	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;
	@ViewInject(id = R.id.tvPerson)
	TextView mPersonTextView;
	@ViewInject(id = R.id.listview)
	ListView mListView;
	@ViewInject(id = R.id.etText)
	EditText mContentEditText;
	@ViewInject(id = R.id.btnSend)
	Button mSendButton;

	/**
	 * Created in setupView, so updateMessages and anything that calls it need setupView to have
	 * run first.
	 */
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Kept so that a sent message can be stored with the party's name and face; both stay null
	 * until showChatFriend runs.
	 */
	private String chatName;
	private String chatFace;

	protected abstract int getChatFriendId();

	@Override
	protected int getContentViewLayout() {
		return R.layout.order_chat_map;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mAdapter = new ChatMsgViewAdapter(this, new ArrayList<ChatMessage>());
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Shows the other party and loads the chat history with them. Call it after getChatFriendId
	 * returns that party's uid.
	 */
	protected void showChatFriend(final long uid, String nickname, String face) {
		chatName = nickname;
		chatFace = face;
		mNicknameTextView.setText(nickname);
		mHeaderImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseChatMapActivity.this, UserInfoActivity.class);
				// The uid is captured per call, so the header opens the profile of the party
				// passed last.
				intent.putExtra("uid2", uid);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		if (StringUtils.isNotBlank(face)) {
			User user = UserDao.getInstance().getLoginUser();
			// The image URL is host, then face path, then the login user's uid and session key as
			// query parameters; for example face "/f/1.jpg" with uid 7 gives host +
			// "/f/1.jpg?uid=7&sessionkey=" + key.
			String url = getString(R.string.host).concat(face).concat("?uid=")
					.concat(user.getUid() + "&sessionkey=").concat(user.getSessionKey());
			new ImageLoader(this).DisplayImage(url, face, mHeaderImageView, false, false);
		}
		updateMessages();
	}

	/**
	 * Puts start and end markers on the first and last "lon,lat" node of nodes ("|" separated),
	 * plus an optional car marker, and zooms the map so that they fit.
	 */
	protected void showNodes(String nodes, GeoPoint car) {
		// The overlay's default marker is what the end point shows; the start and car items
		// replace it with their own drawables.
		MyOverlay overlay = new MyOverlay(getResources().getDrawable(R.drawable.ckzd), mMapView);
		if (car != null) {
			OverlayItem carItem = new OverlayItem(car, "", "");
			carItem.setMarker(getResources().getDrawable(R.drawable.car_3));
			overlay.addItem(carItem);
		}
		if (StringUtils.isNotBlank(nodes)) {
			String[] nodesSplit = nodes.split("\\|");
			// Each node is "lon,lat", so index 1 is the latitude and index 0 the longitude;
			// degrees become integer microdegrees, e.g. "121.5,29.8" gives latitude 29800000 and
			// longitude 121500000. A single node makes start and end the same point, and a node
			// without a comma or with a non-number throws.
			String[] startNode = nodesSplit[0].split(",");
			String[] endNode = nodesSplit[nodesSplit.length - 1].split(",");
			GeoPoint start = new GeoPoint((int) (Double.valueOf(startNode[1]) * 1E6),
					(int) (Double.valueOf(startNode[0]) * 1E6));
			GeoPoint end = new GeoPoint((int) (Double.valueOf(endNode[1]) * 1E6),
					(int) (Double.valueOf(endNode[0]) * 1E6));
			OverlayItem startItem = new OverlayItem(start, "起点", "");
			startItem.setMarker(getResources().getDrawable(R.drawable.ckqd));
			overlay.addItem(startItem);
			overlay.addItem(new OverlayItem(end, "终点", ""));
			mMapView.getController().setCenter(start);
			// Centered on the start with a span of twice the start-to-end distance on each axis,
			// so the end stays in view in any direction; latitudes 29800000 and 29900000 give a
			// latitude span of 200000.
			mMapView.getController().zoomToSpan(Math.abs(start.getLatitudeE6() - end.getLatitudeE6()) * 2,
					Math.abs(start.getLongitudeE6() - end.getLongitudeE6()) * 2);
		}
		// Old overlays are dropped, so each call redraws the markers from scratch; with blank
		// nodes and no car only an empty overlay remains.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
	}

	/**
	 * Reloads the chat history with the party from the database and scrolls to the last message.
	 * MessageHandler calls it when a message from that party arrives.
	 */
	public void updateMessages() {
		mAdapter.clear();
		// The list is rebuilt from the database each time instead of appended to, so a sent or
		// received message shows once it has been stored.
		mAdapter.addData(ChatMessageDao.getInstance().getChatListByUid(getChatFriendId()));
		mAdapter.notifyDataSetChanged();
		// Selects the last row, which holds the newest message.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	/**
	 * Sends the typed text as a type "1" message; it joins the list once the server has it.
	 */
	private void send() {
		final String content = mContentEditText.getText().toString();
		// Nothing is sent for empty text, or while the party's id is still 0 because the subclass
		// has not set it yet.
		if (content.length() == 0 || getChatFriendId() == 0) {
			return;
		}
		final User loginUser = UserDao.getInstance().getLoginUser();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("uid", loginUser.getUid());
		paramMap.put("receiver", getChatFriendId());
		paramMap.put("sessionkey", loginUser.getSessionKey());
		paramMap.put("type", "1");
		// The text's bytes in the platform's default charset are Base64-encoded and then
		// URL-encoded, so the '+', '/' and '=' of Base64 survive as request parameters.
		paramMap.put("content", URLEncoder.encode(Base64.encodeToString(content.getBytes(), Base64.DEFAULT)));
		new MessageSendTask(this) {
			protected void onSucceed(TaskResult<String> result) {
				try {
					Message message = MessageParser.getInstance().parse(result.getResult());
					// The server echoes the message with Base64 content; decoding it restores the
					// typed text before it is stored.
					message.setContent(new String(Base64.decode(message.getContent(), Base64.DEFAULT)));
					message.setSendername(chatName);
					message.setSenderId(getChatFriendId());
					message.setSenderface(chatFace);
					message.setWuid(loginUser.getUid());
					MessageDao.getInstance().insertMessage(message);
					// sendtime arrives in seconds and is stored in milliseconds, e.g. 1000 becomes
					// 1000000; a missing key gives 0.
					long millisecond = new JSONObject(result.getResult()).optLong("sendtime") * 1000l;
					ChatMessageDao.getInstance().insertChatMessage(new ChatMessage(getChatFriendId(),
							String.valueOf(millisecond), 1, message.getContent(), 1, false, "", loginUser.getFace()));
					updateMessages();
				} catch (JSONException e) {
					LogUtil.e(TAG, e.toString());
				}
			}
		}.execute(paramMap);
		// The box is cleared at once, before the server answers, so a failed send does not put the
		// text back.
		mContentEditText.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the superclass teardown runs.
		mMapView.destroy();
		super.onDestroy();
	}
}
