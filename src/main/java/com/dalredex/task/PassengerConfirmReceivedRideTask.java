/*
 * Sends a request with API code 6024 for the logged-in user and parses the reply as a string,
 * without a progress dialog. doInBackground adds the API code, uid and session key to the caller's
 * first parameter map and then delegates to GenericTask.doInBackground.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class PassengerConfirmReceivedRideTask extends GenericTask<String> {

	private Activity activity;
	
	public PassengerConfirmReceivedRideTask(Activity context) {
		super(context);
		activity = context;
	}
	
	public PassengerConfirmReceivedRideTask(Context context) {
		super(context);
	}

	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}
	@Override
	protected Parser getResultParser() {
		return StringParser.getInstance();
	}
	
	/**
	 * The keys are written into params[0], so the caller must pass at least one map that accepts
	 * puts. Any entries it already holds under these three keys are replaced.
	 */
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		params[0].put(DalreDexConstants.PARAM_API, 6024);
		params[0].put(DalreDexConstants.PARAM_UID, UserDao.getInstance().getLoginUser().getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, UserDao.getInstance().getLoginUser().getSessionKey());
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<String> result) {
		super.onSucceed(result);
	}
}
