/*
 * Adds request code 6008 plus the logged-in user's session key and uid to the first parameter map
 * before the base doInBackground runs. A progress dialog is shown and the result is Void via
 * NULLParser. Its only constructor takes an Activity, so the stored field is always assigned from
 * that argument.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class CancelOrderTask extends GenericTask<Void> {
	
	private Activity activity;
	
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
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_API, 6008);
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		return super.doInBackground(requestParams);
	}

	public CancelOrderTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onSucceed(TaskResult<Void> voidTaskResult) {
		super.onSucceed(voidTaskResult);
	}
}
