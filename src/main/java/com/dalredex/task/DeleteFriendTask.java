/*
 * Sends request code 2007 with the logged-in uid and session key added to the caller's first
 * parameter map. No body is parsed (NULLParser, Void) and no progress dialog is shown.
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

public class DeleteFriendTask extends GenericTask<Void>{

	private Activity activity;
	public DeleteFriendTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public DeleteFriendTask(Context context) {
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
		// Index 0 is written without a length check, so callers must pass at least one mutable
		// map. Each put replaces any caller value under the same key.
		requestParams[0].put(DalreDexConstants.PARAM_API, 2007);
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}
}
