package com.dalredex.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalredex.R;
import com.dalredex.activity.LoginActivity;
import com.dalredex.apihandler.ApiHandler;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.exception.DelegationHandler;
import com.dalredex.exception.ErrorCode;
import com.dalredex.exception.RemoteTaskContext;
import com.dalredex.parser.Parser;
import com.dalredex.socket.ClientConnection;
import com.dalredex.socket.ClientHandler;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.RegexUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * <p>发送远程请求</p>
 */
public abstract class GenericTask<T> extends AsyncTask<Map<String, Object>, Integer, Void> {

	public static final String TAG = "GenericTask";

	private Handler handler;

	protected ProgressDialog progressDialog;

	/**
	 * 异常处理
	 */
	private DelegationHandler exceptionHandler = new DelegationHandler();

	public static Activity activity;

	/**
	 * The screen this task was made for (with a Context: the screen in front then). Its dialog and
	 * error handling use it, not the activity another task stored last.
	 */
	private Activity taskActivity;

	private ApiHandler apiHandler;

	private Map<String, Object> taskParams;

	private RemoteTaskContext remoteTaskContext;

	protected Context context;

	private CountDownTimer countDownTimer;

	protected GenericTask(Activity activity) {
		GenericTask.activity = activity;
		taskActivity = activity;
		countDownTimer = new CountDownTimer(20000, 1000) {

			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR,
						ErrorCode.TIME_OUT));
			}
		};
	}
	
	protected GenericTask(Context context) {
		this.context = context;
		taskActivity = ActivitiesManager.getActivityManager().currentActivity();
		countDownTimer = new CountDownTimer(20000, 1000) {

			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR,
						ErrorCode.TIME_OUT));
			}
		};
	}

	/**
	 * 任务是否显示进度条
	 * 
	 * @return
	 */
	protected boolean isShowProgressDialog() {
		return true;
	}

	/**
	 * 获取返回结果解析类
	 * 
	 * @return
	 */
	protected abstract Parser<T> getResultParser();

	/**
	 * 获取ApiHandler去接收远程请求数据并解析
	 * 
	 * @return
	 */
	private ApiHandler getApiHandler() {
		apiHandler = new ApiHandler() {
			/*
			 * 处理远程数据
			 */
			@Override
			public void handleApiResponse(String data) {
				try {
					LogUtil.i(TAG, String.format("remote  rec data is %s", data));
					if (data != null && StringUtils.isNotBlank(data)) {
						JSONObject jsonTaskResult = new JSONObject(data);
						jsonTaskResult.optString("api");// 请求码唯一标示
						String status = jsonTaskResult.optString("status");// 请求状态
						String code = jsonTaskResult.optString("code");// 错误码
						/*
						 * 解析错误码
						 */
						ErrorCode errorCode = ErrorCode.fromCode(code);
						if (TaskResult.Status.success.name().equals(status)) {
							String result = jsonTaskResult.optString("result");
							TaskResult<T> taskResult = new TaskResult<T>(
									TaskResult.Status.success, getResultParser()
											.parse(result));
							onPostExecute(taskResult);
							return;
						} else {
							LogUtil.i(TAG, "remote close 220" + errorCode);
					/*
					 * 错误,封装所有错误，然后根据错误码进行相应的操作
					 */
							TaskResult<T> tTaskResult = new TaskResult<T>(
									TaskResult.Status.error, errorCode);
							LogUtil.i(TAG, String.format("remote close 220 tTaskResult is  %s", tTaskResult));

							onPostExecute(tTaskResult);
						}

					} else {
						LogUtil.i(TAG, getClass().getSimpleName()
								+ "115--ErrorCode.TIME_OUT");
						onPostExecute(new TaskResult(
								TaskResult.Status.INTERNAL_ERROR,
								ErrorCode.TIME_OUT));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		};
		return apiHandler;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/*
		 * 如果任务需要显示进度条，显示进度条
		 */
		if (isShowProgressDialog()) {

			try {

				progressDialog = ProgressDialog.show(taskActivity,
						getProgressDialogTitle(), getProgressDialogMessage());
				progressDialog.setCancelable(true);
				progressDialog.show();

			} catch (Exception e) {
				LogUtil.e(TAG, e.toString());
			}
		}
		
		try {
			
			Looper.prepare();

		} catch (RuntimeException e) {

		}
		
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				TaskResult tTaskResult = (TaskResult) msg.obj;

				TaskResult.Status status = tTaskResult.getStatus();

				if (isShowProgressDialog() && progressDialog != null && progressDialog.isShowing()) {

					try {

						progressDialog.dismiss();

					} catch (Exception e) {

						LogUtil.e(TAG, e.toString());
					}
				}

				switch (status) {
					case success:
						GenericTask.this.onSucceed(tTaskResult);
						break;
					case error:
						onException(tTaskResult.getErrorcode());
						break;
					case FAILURE:
						onException(tTaskResult.getErrorcode());
						break;

					case INTERNAL_ERROR:
						onException(tTaskResult.getErrorcode());
						break;

				}

			}

		};
	}

	@Override
	public Void doInBackground(Map<String, Object>... params) {
		try {
			taskParams = params[0];
			try {
				callRemoteService(taskParams);
			} catch (IOException e) {
				e.printStackTrace();
				onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR, e
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
				onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR, e
						.toString()));
			}
		} catch (final Throwable t) {
			LogUtil.e(TAG, "execution failed due to: " + t);
			SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
			onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR, t
					.toString()));
		}

		return null;
	}

	protected String getProgressDialogMessage() {
		return DalreDexApplication.getContext().getResources()
				.getString(R.string.submitting);
	}

	protected String getProgressDialogTitle() {

		return DalreDexApplication.getContext().getResources()
				.getString(R.string.prompt);
	}

	public void onPostExecute(TaskResult tTaskResult) {
		LogUtil.i(TAG, getClass().getSimpleName() + "--countDownTimer.cancel()");
		countDownTimer.cancel();
		// A request that ends without its reply (a timeout, no link) waits for it no more.
		ClientHandler.getClientHandler().removeApiHandler(apiHandler);
		Message msg = new Message();
		msg.obj = tTaskResult;
		handler.sendMessage(msg);
	}

	protected void onSucceed(TaskResult<T> tTaskResult) {
	}

	/**
	 * 异常处理
	 * 
	 * @param errorCode
	 */
	protected void onException(ErrorCode errorCode) {
		if (errorCode != null) {
			remoteTaskContext = new RemoteTaskContext(taskActivity, this,
					taskParams);
			exceptionHandler.handleError(errorCode, remoteTaskContext);
		} else {
			if (taskActivity != null && taskActivity.getClass().getSimpleName().equals("SplashActivity")) {
				taskActivity.startActivity(new Intent(taskActivity, LoginActivity.class));
			}
		}
	}


	protected void callRemoteService(Map<String, Object> params)
			throws IOException, JSONException {
		if (ConnectionUtils.isConnected()) {
			JSONObject jsnobj = new JSONObject();
			Set<String> keys = params.keySet();
			for (String key : keys) {
				jsnobj.put(key, params.get(key));
			}
			String data = jsnobj.toString();
			data = RegexUtil.chinaToUnicode(data);
			// 以 \u0001 作为报文结束符
			data += (char) 1;

			try {

				// 报文中含有 sessionkey，不写入日志
				LogUtil.i(TAG, String.format("remote  send data length is %d", data.length()));
				// The reply carries the request's api code: it reaches this task even when others run.
				ClientHandler.getClientHandler().setApiHandler(jsnobj.optInt("api"), getApiHandler());
				ClientConnection.setAppHandler(ClientHandler.getClientHandler());

				ClientConnection.getInstance();

				INonBlockingConnection nbc = ClientConnection.getNbc();
				nbc.available();
				if (nbc.isOpen()) {
					countDownTimer.start();
					LogUtil.i(TAG, this + "--   remote send data");
					nbc.write(data);
					return;
				}
				onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR,
						ErrorCode.NETWORK_IS_INVALID));
			} catch (SocketTimeoutException e) {

				onPostExecute(new TaskResult(
						TaskResult.Status.INTERNAL_ERROR,
						ErrorCode.TIME_OUT));
				
			}

		} else {
			LogUtil.i(TAG, "remote close 274");
			onPostExecute(new TaskResult(TaskResult.Status.INTERNAL_ERROR,
					ErrorCode.NETWORK_IS_INVALID));
		}
	}

}
