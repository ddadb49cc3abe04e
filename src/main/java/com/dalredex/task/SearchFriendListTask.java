/*
 * Loads a list of users with API code 2014. The logged-in user's uid and session key are added to
 * the first request map, and FriendParser turns the reply into an ArrayList<User>. It runs without
 * a progress dialog, and its exception and success hooks only defer to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.FriendParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.Map;

public class SearchFriendListTask extends GenericTask<ArrayList<User>> {

	private Activity activity;

	public SearchFriendListTask(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected Parser getResultParser() {
		return FriendParser.getInstance();
	}

	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}

	@Override
	protected void onException(ErrorCode errorCode) {
		super.onException(errorCode);
	}

	@Override
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();  
		// These keys are literal strings, not DalreDexConstants names, so they stay as written if
		// those constants change.
		params[0].put("uid", user.getUid());
		params[0].put("sessionkey", user.getSessionKey());
		// The API key does use the constant, so only the two identity keys are fixed strings.
		params[0].put(DalreDexConstants.PARAM_API, 2014);
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<ArrayList<User>> result) {
		super.onSucceed(result);

	}
}
