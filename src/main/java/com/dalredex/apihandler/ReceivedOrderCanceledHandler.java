/*
 * When a cancel push arrives, the order id is read from the JSON payload off the main thread. If
 * StartOffActivity is live, that order is then marked Cancel.
 */
package com.dalredex.apihandler;

import android.os.AsyncTask;

import com.dalredex.activity.StartOffActivity;
import com.dalredex.bean.RideInfo;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedOrderCanceledHandler implements ApiHandler {
	private static final String TAG = ReceivedOrderCanceledHandler.
			class.getSimpleName();
	public static ApiHandler instance;

	public static ApiHandler getInstance() {
		if (instance == null)
			instance = new ReceivedOrderCanceledHandler();
		return instance;
	}

	@Override
	public void handleApiResponse(final String data) {
		// A blank payload starts no task at all.
		if (StringUtils.isNotBlank(data)) {
			new AsyncTask<Object, Integer, Long>() {

				@Override
				protected Long doInBackground(Object... params) {
					Long orderId = null;
					try {
						// optLong gives 0 when the "id" key is missing.
						orderId = new JSONObject(data).optLong("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return orderId;
				}

				@Override
				protected void onPostExecute(Long orderId) {
					super.onPostExecute(orderId);
					// The static activity reference is null when that screen is not open, and the
					// update is then skipped.
					if (StartOffActivity.activity != null) {
						StartOffActivity.activity.updateOrderStatus(orderId,
								RideInfo.Status.Cancel);
					}
				}

			}.execute();
		}

	}

}
