/*
 * Receives every event of the xSocket connection that ClientConnection opens and routes inbound
 * frames. onData reads a frame up to the 0x01 delimiter, parses it as JSON and dispatches by its
 * "api" code: server pushes go to fixed singleton handlers with the "result" text, and any other
 * code goes to the oldest handler queued for that code by setApiHandler(int, ApiHandler), or else
 * to the default handler. Connect, disconnect, timeout and connect-failure callbacks keep
 * ClientConnection's flags, the application's connected state and the heartbeat broadcast in step.
 */
package com.dalredex.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalredex.activity.LoginActivity;
import com.dalredex.apihandler.ApiHandler;
import com.dalredex.apihandler.MessageHandler;
import com.dalredex.apihandler.ReceivedDefaultHandler;
import com.dalredex.apihandler.ReceivedGiftHandler;
import com.dalredex.apihandler.ReceivedOrderCanceledHandler;
import com.dalredex.apihandler.ReceivedOrderHandler;
import com.dalredex.apihandler.ReceivedOrderResultHandler;
import com.dalredex.apihandler.ReceivedValuationHandler;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;

/** 实现IDataHandler接口 业务处理的话实现该接口方法 */
public class ClientHandler implements IDataHandler, IConnectHandler,
		IDisconnectHandler, IConnectionTimeoutHandler, IIdleTimeoutHandler,
		IConnectExceptionHandler {

	private static ClientHandler clientHandler;
	private static String TAG = ClientHandler.class.getSimpleName();
	private ApiHandler apiHandler;
	/**
	 * The handlers of the requests that wait for their reply, by the request's api code, oldest
	 * first: the server answers a link's requests in their order.
	 */
	private ConcurrentMap<Integer, Queue<ApiHandler>> apiHandlers = new ConcurrentHashMap<Integer, Queue<ApiHandler>>();
	private boolean isReconnect = false;

	/** 单例模式 */
	public static ClientHandler getClientHandler() {
		if (clientHandler == null) {
			clientHandler = new ClientHandler();
		}
		return clientHandler;
	}

	/**
	 * 收取服务器上的数据
	 * */
	@Override
	public boolean onData(INonBlockingConnection nbc) throws IOException,
			BufferUnderflowException, ClosedChannelException,
			MaxReadSizeExceededException {
		// Any inbound data counts as proof the link is up, even before a whole frame has arrived.
		ClientConnection.setIsConnected(true);
		// The delimiter is not part of the returned frame; if it has not arrived yet xSocket
		// throws BufferUnderflowException and keeps the bytes buffered for a later onData.
		String frame = nbc.readStringByDelimiter(String.valueOf((char) 1));

		if (StringUtils.isNotBlank(frame)) {
			LogUtil.i(TAG, "remote rec date is " + frame);
			try {
				JSONObject jsonObject = new JSONObject(frame);
				// A frame without a numeric "api" yields 0 and falls to the default branch.
				int api = jsonObject.optInt("api");
				switch (api) {
				// 不需处理的接口
				case 2013:
				case 2016:
				case 4002:
				case 6016:
				case 6022:
				case 6024:
				case 6027:
					break;
				// 系统消息
				case 4003:
					MessageHandler.getInstance().handleApiResponse(
							jsonObject.optString("result"));
					break;
				// 司机接收订单
				case 6021:
					// Only a user stored as "Driver" acts on new orders (6021, 6036) and
					// cancellations (6025); for other users these pushes are dropped.
					if (SharedPreferencesUtil.getUserType(
							DalreDexApplication.getContext()).equals("Driver")) {
						ReceivedOrderHandler.getInstance().handleApiResponse(
								jsonObject.optString("result"));
					}
					break;
				// 订单结果
				case 6023:
					ReceivedOrderResultHandler.getInstance()
							.handleApiResponse(jsonObject.optString("result"));
					break;
				// 预约订单取消
				case 6025:
					if (SharedPreferencesUtil.getUserType(
							DalreDexApplication.getContext()).equals("Driver")) {
						ReceivedOrderCanceledHandler.getInstance()
								.handleApiResponse(jsonObject.optString("result"));
					}
					break;
				// 预约评价
				case 6026:
					ReceivedValuationHandler.getInstance().handleApiResponse(
							jsonObject.optString("result"));
					break;
				// 放弃支付
				case 6029:
					ReceivedDefaultHandler.getInstance().handleApiResponse(
							jsonObject.optString("result"));
					break;
				// 送礼物
				case 6032:
					ReceivedGiftHandler.getInstance().handleApiResponse(
							jsonObject.optString("result"));
					break;
				// 司机接收订单
				case 6036:
					if (SharedPreferencesUtil.getUserType(
							DalreDexApplication.getContext()).equals("Driver")) {
						ReceivedOrderHandler.getInstance().handleApiResponse(
								jsonObject.optString("result"));
					}
					break;
				// Unlike the cases above, the whole raw frame, not just "result", goes to the
				// handler of the oldest request waiting with that api code, else to the one set by
				// setApiHandler(ApiHandler). With neither set, the frame is dropped.
				default:
					// Example: requests A then B register for the same code; the first reply with
					// that code goes to A, the second to B, and a third, with both queues empty,
					// to the default handler.
					Queue<ApiHandler> waiting = apiHandlers.get(api);
					ApiHandler handler = waiting == null ? null : waiting.poll();
					if (handler == null) {
						handler = getApiHandler();
					}
					if (handler != null && StringUtils.isNotBlank(frame)) {
						handler.handleApiResponse(frame);
					}

					break;
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.toString());
			}

		}

		return true;
	}

	/** 异步处理返回数据用到的Handler */
	public ApiHandler getApiHandler() {
		return apiHandler;
	}

	public void setApiHandler(ApiHandler apiHandler) {
		this.apiHandler = apiHandler;
	}

	/**
	 * Hands the reply to a request to its handler: the next frame with the request's api code that
	 * no earlier request of that code waits for.
	 */
	public void setApiHandler(int api, ApiHandler apiHandler) {
		apiHandlers.putIfAbsent(api, new ConcurrentLinkedQueue<ApiHandler>());
		apiHandlers.get(api).add(apiHandler);
	}

	/** A request that ended without its reply (a timeout, no link) waits no more. */
	public void removeApiHandler(ApiHandler apiHandler) {
		// Each queue drops only one occurrence, so a handler registered twice under one code needs
		// two calls.
		for (Queue<ApiHandler> waiting : apiHandlers.values()) {
			waiting.remove(apiHandler);
		}
	}

	@Override
	public boolean onConnect(INonBlockingConnection nbc) throws IOException,
			BufferUnderflowException, MaxReadSizeExceededException {
		LogUtil.e(TAG, "socket onConnect");
		DalreDexApplication.setConnected(true);
		return true;
	}

	@Override
	public boolean onDisconnect(INonBlockingConnection nbc) throws IOException {
		// A link closed before a reconnect reports late: the newer link and its heartbeat stay.
		if (ClientConnection.getNbc() != null && ClientConnection.getNbc() != nbc) {
			return true;
		}
		LogUtil.i(TAG, this + " 48 ClientConnection.close()");
		// Closing resets ClientConnection so the next getInstance() reconnects; the heartbeat
		// broadcast is then cancelled because there is no link to keep alive.
		ClientConnection.close();
		DalreDexApplication.setConnected(false);
		Context context = DalreDexApplication.getContext();

		// 取消发送心跳包广播
		SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
		ClientConnection.setIsConnected(false);
		isReconnect = true;
		LogUtil.e(TAG, "socket onDisconnect");
		return true;
	}

	@Override
	public boolean onConnectionTimeout(INonBlockingConnection iNonBlockingConnection)
			throws IOException {
		LogUtil.i(TAG, this + " 48 ClientConnection.close()");
		ClientConnection.close();
		isReconnect = true;
		ClientConnection.setIsConnected(false);
		// Called on xSocket's worker thread: the toast is made on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(DalreDexApplication.getContext(), "连接服务器超时",
						Toast.LENGTH_LONG).show();
			}
		});
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; the current
		// activity only supplies the Intent's package context.
		DalreDexApplication.getContext().startActivity(
				new Intent(ActivitiesManager.getActivityManager()
						.currentActivity(), LoginActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Returning false leaves the event to xSocket's default handling, which closes the
		// connection.
		return false;
	}

	@Override
	public boolean onIdleTimeout(INonBlockingConnection iNonBlockingConnection)
			throws IOException {
		
		// Returning true marks the idle timeout as handled, so xSocket does not close the link for
		// idleness.
		return true;
	}

	@Override
	public boolean onConnectException(INonBlockingConnection iNonBlockingConnection,
			IOException e) throws IOException {
		LogUtil.e(TAG, "socket onConnectException");
		// Same cleanup as onDisconnect, without its check for a stale link: the failed attempt
		// resets ClientConnection and stops the heartbeat.
		ClientConnection.setIsConnected(false);
		ClientConnection.close();
		DalreDexApplication.setConnected(false);
		Context context = DalreDexApplication.getContext();

		// 取消发送心跳包广播
		SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
		return true;

	}

}
