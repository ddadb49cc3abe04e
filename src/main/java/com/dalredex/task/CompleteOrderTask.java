/*
 * Adds the logged-in user's uid and session key to the caller's first parameter map and passes it
 * to GenericTask's doInBackground. No progress dialog is shown and the result is Void via
 * NULLParser.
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

public class CompleteOrderTask extends GenericTask<Void> {

	private Activity activity;
	
	public CompleteOrderTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public CompleteOrderTask(Context context){
		
		super(context);
	}
	
	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		User loginUser = UserDao.getInstance().getLoginUser();
		// Unlike the sibling tasks, this method puts no PARAM_API entry, so any value the caller
		// placed under that key passes through unchanged.
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		
		return super.doInBackground(requestParams);
	}

}
