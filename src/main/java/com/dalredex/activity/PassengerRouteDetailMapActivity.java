/*
 * Loads one driver's route from the server, shows it on the map with a chat to that driver, and
 * lets the passenger send the pending ride to that route only. onCreate starts GetRouteDetailTask
 * with the "rideInfoId" extra, and its onSucceed stores the route and fills the header texts, the
 * map nodes, the car marker and the chat partner. The ask button, wired in registerListeners,
 * needs both the loaded route and the ride in TempBeanHolder. It then starts PublishRideTask. On
 * success the ride takes the returned id and the screen hands over to
 * SendingOrderDetailMapActivity; on an insufficient balance the charge screen opens.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetRouteDetailTask;
import com.dalredex.task.PublishRideTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A driver's route seen by a passenger: it loads the route by the "rideInfoId" extra (the route
 * id) and shows the driver, the route and the car on the map, with a chat with the driver. The
 * passenger can send the ride held in TempBeanHolder to this driver alone.
 */
public class PassengerRouteDetailMapActivity extends BaseChatMapActivity {

	private static final String TAG = PassengerRouteDetailMapActivity.class.getSimpleName();
	/**
	 * Public and static, so other classes can reach the current screen; the click listener and
	 * both task subclasses below pass it as their Context.
	 */
	public static PassengerRouteDetailMapActivity activity;
	/**
	 * Uid of the route's driver; MessageHandler compares it with a sender.
	 */
	public int chatFriendId;

	@ViewInject(id = R.id.btnAsk)
	Button mAskButton;

	/**
	 * Stays null until GetRouteDetailTask succeeds, and the ask button refuses to publish while it
	 * is null.
	 */
	private SameWayRoute route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it already holds this instance while the base class's
		// onCreate runs.
		activity = this;
		super.onCreate(savedInstanceState);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The extra goes into the request as whatever Serializable the caller stored, without
		// conversion to a number.
		paramMap.put(DalreDexConstants.PARAM_ID, getIntent().getSerializableExtra("rideInfoId"));
		new GetRouteDetailTask(this) {
			protected void onSucceed(TaskResult<SameWayRoute> taskResult) {
				super.onSucceed(taskResult);
				route = taskResult.getResult();
				// String.format prints a null field as "null", so a route with missing fields
				// still fills the header views.
				mStatusTextView.setText(String.format("车型:%s", route.getClzss()));
				mRouteTextView.setText(String.format("%s > %s", route.getFrom(), route.getTo()));
				mGoTimeTextView.setText(String.format("%s %s", route.getGodate(), route.getGotime()));
				GeoPoint car = null;
				// A car marker is drawn only when both coordinates are non-zero after scaling to
				// int microdegrees: 30.5 becomes 30500000, while 0 or anything under 0.000001 in
				// size truncates to 0 and counts as no position.
				if ((int) (route.getLatitude() * 1E6) != 0 && (int) (route.getLongitude() * 1E6) != 0) {
					car = new GeoPoint((int) (route.getLatitude() * 1E6), (int) (route.getLongitude() * 1E6));
				}
				// car is null here when the route has no position, and showNodes then gets only
				// the route nodes.
				showNodes(route.getNodes(), car);
				// Narrowed from long to int; getChatFriendId returns this value, so it reads 0
				// until the route has loaded.
				chatFriendId = (int) route.getUid();
				showChatFriend(route.getUid(), route.getNickname(), route.getFace());
			}
		}.execute(paramMap);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.routeDetail;
	}

	@Override
	protected int getChatFriendId() {
		return chatFriendId;
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mAskButton.setVisibility(View.VISIBLE);
		mAskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is refused with a toast, and nothing is sent, when the route has not
				// loaded, no ride is held, or either place name is blank.
				final RideInfo rideInfo = TempBeanHolder.getRideInfo();
				if (route == null || rideInfo == null || StringUtils.isBlank(rideInfo.getStartPlace())
						|| StringUtils.isBlank(rideInfo.getEndPlace())) {
					Toast.makeText(activity, getString(R.string.startPointOrEndPointIsNull), Toast.LENGTH_LONG).show();
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("lon1", rideInfo.getLon1());
				params.put("lat1", rideInfo.getLat1());
				params.put("lon2", rideInfo.getLon2());
				params.put("lat2", rideInfo.getLat2());
				params.put(DalreDexConstants.PARAM_FROM, rideInfo.getStartPlace());
				params.put(DalreDexConstants.PARAM_TO, rideInfo.getEndPlace());
				// The date is converted by DalreDexConstants.godate before sending, while the time
				// is sent as stored.
				params.put(DalreDexConstants.PARAM_GODATE,
						DalreDexConstants.godate(rideInfo.getGodate()));
				params.put(DalreDexConstants.PARAM_GOTIME, rideInfo.getGotime());
				params.put(DalreDexConstants.PARAM_PERSONS, rideInfo.getPersons());
				params.put(DalreDexConstants.PARAM_MONEY, rideInfo.getMoney());
				// The two boolean options are sent as 1 or 0.
				params.put(DalreDexConstants.PARAM_WORKDAY, rideInfo.isWorkday() ? 1 : 0);
				params.put(DalreDexConstants.PARAM_OFF_LINE_PAY, rideInfo.isOfflinepay() ? 1 : 0);
				// Only this driver's route gets the request.
				params.put(DalreDexConstants.PARAM_ROUTES, String.valueOf(route.getId()));
				new PublishRideTask(activity) {
					protected void onException(ErrorCode errorCode) {
						// Matched by code string, so any error carrying the insufficient-balance
						// code opens ShowChargeActivity with the ride's money; super.onException
						// still runs in every case, after that screen is started.
						if (errorCode.getCode().equals(ErrorCode.INSUFFICIENT_BALANCE.getCode())) {
							Intent intent = new Intent(activity, ShowChargeActivity.class);
							intent.putExtra("money", rideInfo.getMoney());
							startActivity(intent);
						}
						super.onException(errorCode);
					}

					protected void onSucceed(TaskResult<String> result) {
						super.onSucceed(result);
						try {
							// The reply is JSON whose "id" becomes the ride's id; optLong gives 0
							// when the key is absent, and text that does not parse is only logged,
							// leaving this screen open and not navigating.
							rideInfo.setRid(new JSONObject(result.getResult()).optLong("id"));
							Intent intent = new Intent(activity, SendingOrderDetailMapActivity.class);
							// The next screen is started with the action "fromSameWay", and this
							// screen finishes so that back does not return here.
							intent.setAction("fromSameWay");
							startActivity(intent);
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							finish();
						} catch (JSONException e) {
							LogUtil.e(TAG, e.toString());
						}
					}
				}.execute(params);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The same zoom animation used for the forward hand-over is requested before the default
		// back handling runs.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
