/*
 * Fills the caller's first parameter map with request code 6010 and the logged-in user's session
 * key and uid, and hands it to GenericTask's doInBackground. The result type is Void, read through
 * NULLParser, and a progress dialog is requested.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class AcceptOrderTask extends GenericTask<Void> {

	private Activity activity;

	public AcceptOrderTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public AcceptOrderTask(Context context) {
		super(context);
	}

	@Override
	protected boolean isShowProgressDialog() {
		return true;
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		// getSessionKey and getUid are called on this user directly, so a logged-in user must
		// exist. Each put replaces any value the caller already set under that key.
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_API, 6010);
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		return super.doInBackground(requestParams);
	}
	
	@Override
	protected void onSucceed(TaskResult<Void> voidTaskResult) {
		super.onSucceed(voidTaskResult);
	}
}
