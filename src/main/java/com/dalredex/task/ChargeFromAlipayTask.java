/*
 * Adds the logged-in uid and session key, then request code 2019, to the caller's first parameter
 * map and lets GenericTask's doInBackground run it. The reply is parsed as a String.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ChargeFromAlipayTask extends GenericTask<String> {

	private Activity activity;
	public ChargeFromAlipayTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected Parser<String> getResultParser() {
		return StringParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		// The order of the puts does not matter for a Map; each one overwrites any same-key entry
		// the caller supplied.
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		requestParams[0].put(DalreDexConstants.PARAM_API, 2019);
		return super.doInBackground(requestParams);
	}

}
