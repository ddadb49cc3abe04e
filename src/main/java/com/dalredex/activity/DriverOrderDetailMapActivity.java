/*
 * Driver's order detail. onCreate reads the status extra, runs the superclass setup, then starts
 * DriverGetRideDetailTask with the ride id. On success it sends ConfirmReceivedRideTask for the
 * ride, replaces the status with the server's, fills the texts and the map through showNodes, and,
 * once the passenger is known, sets chatFriendId and calls showChatFriend so that the inherited
 * chat works. The static activity and chatFriendId are shared with other code and are overwritten
 * by each new instance.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dalredex.R;
import com.dalredex.bean.PassengerInfo;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.task.ConfirmReceivedRideTask;
import com.dalredex.task.DriverGetRideDetailTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.DalreDexConstants;

import java.io.Serializable;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * Order detail screen for a driver: it loads the ride by the "rideInfoId" extra, confirms that it
 * was received, and shows the passenger, the places and the route on the map, with a chat with
 * the passenger. The header's right button opens DriverCompleteOrderActivity with the action this
 * screen came with (that of a notice as "fromDriverHandler").
 */
public class DriverOrderDetailMapActivity extends BaseChatMapActivity {

	/**
	 * Set to the newest instance in onCreate; it is also the context of the tasks and intents
	 * started here.
	 */
	public static DriverOrderDetailMapActivity activity;
	/**
	 * Uid of the passenger of the order shown; MessageHandler compares it with a sender.
	 */
	public static int chatFriendId;

	@ViewInject(id = R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;

	private RideInfo rideInfo;
	private Status status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		// Reset so that sending stays off and incoming messages match no one until this ride's
		// passenger has loaded.
		chatFriendId = 0;
		// The callers send the status either as an ordinal (int) or as the Status itself.
		Serializable statusExtra = getIntent().getSerializableExtra("rideInfoStatus");
		if (statusExtra instanceof Integer) {
			// An ordinal maps by position, e.g. 0 gives the first Status constant; an out-of-range
			// value throws.
			status = Status.values()[(Integer) statusExtra];
		} else if (statusExtra instanceof Status) {
			status = (Status) statusExtra;
		}
		super.onCreate(savedInstanceState);
		getDataTask();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.orderDetail;
	}

	@Override
	protected int getChatFriendId() {
		return chatFriendId;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mHeaderRightButton.setImageDrawable(getResources().getDrawable(R.drawable.jspc));
		showCompleteButton();
	}

	/**
	 * The driver can complete or cancel an order once taken (not a request still waiting) that is
	 * neither closed by the driver nor given up by the driver.
	 */
	private void showCompleteButton() {
		// A null status, when no extra came, hides the button until the loaded ride supplies one.
		if (status != null && !status.equals(Status.Sending) && !status.equals(Status.DriverClosed)
				&& !status.equals(Status.DriverDefault) && !status.equals(Status.Cancel)) {
			mHeaderRightButton.setVisibility(View.VISIBLE);
			findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
		} else {
			mHeaderRightButton.setVisibility(View.GONE);
			findViewById(R.id.imgRight).setVisibility(View.GONE);
		}
	}

	private void getDataTask() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(DalreDexConstants.PARAM_ID, getIntent().getSerializableExtra("rideInfoId"));
		new DriverGetRideDetailTask(this) {
			protected void onSucceed(TaskResult<RideInfo> taskResult) {
				super.onSucceed(taskResult);
				rideInfo = taskResult.getResult();
				HashMap<String, Object> confirmMap = new HashMap<String, Object>();
				confirmMap.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
				// The confirmation's reply is not awaited; the screen fills in right away.
				new ConfirmReceivedRideTask(activity).execute(confirmMap);
				// The server's status is an ordinal into Status, and it replaces the one from the
				// extra.
				status = RideInfo.Status.values()[rideInfo.getStatus()];
				showCompleteButton();
				mStatusTextView.setText(rideInfo.getDescription());
				mRouteTextView.setText(String.format("%s > %s", rideInfo.getStartPlace(), rideInfo.getEndPlace()));
				mGoTimeTextView.setText(String.format("%s %s", rideInfo.getGodate(), rideInfo.getGotime()));
				// Both %d arguments must be integers; 3 persons at 20 each print the counts 3 and
				// 20.
				mPersonTextView.setText(String.format("%d人  每人%d元", rideInfo.getPersons(), rideInfo.getMoney()));
				showNodes(rideInfo.getNodes(), null);
				PassengerInfo passengerInfo = rideInfo.getPassengerInfo();
				if (passengerInfo != null) {
					// The uid is narrowed to int for the static field, while showChatFriend gets
					// the full value.
					chatFriendId = (int) passengerInfo.getUid();
					showChatFriend(passengerInfo.getUid(), passengerInfo.getNickname(), passengerInfo.getFace());
				}
			}
		}.execute(paramMap);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the ride has loaded.
				if (rideInfo != null) {
					Intent intent = new Intent(activity, DriverCompleteOrderActivity.class);
					String action = getIntent().getAction();
					// The notice's action is renamed for DriverCompleteOrderActivity; any other
					// non-blank action passes through unchanged, and a blank one is not set.
					if ("ReceivedValuationHandler".equals(action)) {
						action = "fromDriverHandler";
					}
					if (StringUtils.isNotBlank(action)) {
						intent.setAction(action);
					}
					intent.putExtra("rideInfo", rideInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				}
			}
		});
		findViewById(R.id.btnCall).setVisibility(View.VISIBLE);
		findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rideInfo != null && rideInfo.getPassengerInfo() != null
						&& StringUtils.isNotBlank(rideInfo.getPassengerInfo().getPhone())) {
					// Opens the dialer with the passenger's number; it does not place the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"
							+ rideInfo.getPassengerInfo().getPhone())));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Opened from a notice over another app, so the driver's home is started first.
		if ("ReceivedValuationHandler".equals(getIntent().getAction())) {
			startActivity(new Intent(activity, DriverMainActivity.class));
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
