/*
 * Sends request code 6013 with the logged-in uid and session key, parses the reply as a String,
 * and shows no progress dialog; onSucceed only defers to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class DeleteRouteTask extends GenericTask<String> {

	private Activity activity;

	public DeleteRouteTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public DeleteRouteTask(Context context) {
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
		requestParams[0].put(DalreDexConstants.PARAM_API,
				6013);
		// getLoginUser() is called once per field, so the uid and session key come from two
		// separate lookups. Both lookups must return a non-null user.
		requestParams[0].put(DalreDexConstants.PARAM_UID, UserDao.getInstance()
				.getLoginUser().getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY,
				UserDao.getInstance().getLoginUser().getSessionKey());
		return super.doInBackground(requestParams);
	}

	@Override
	protected void onSucceed(TaskResult<String> stringTaskResult) {
		super.onSucceed(stringTaskResult);
	}
}
