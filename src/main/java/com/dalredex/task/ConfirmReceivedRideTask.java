/*
 * Sends request code 6022 with the logged-in uid and session key added to the caller's first map,
 * parses the reply as a String, and shows no progress dialog. onSucceed adds nothing beyond
 * GenericTask's handling.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ConfirmReceivedRideTask extends GenericTask<String> {

	private Activity activity;
	
	public ConfirmReceivedRideTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public ConfirmReceivedRideTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return StringParser.getInstance();
	}

	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		requestParams[0].put(DalreDexConstants.PARAM_API, 6022);
		// The API code is written first. If getLoginUser() yields null, the map has already been
		// modified by the time getUid throws NullPointerException.
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}
	
	@Override
	protected void onSucceed(TaskResult<String> stringTaskResult) {
		super.onSucceed(stringTaskResult);
	}
}
