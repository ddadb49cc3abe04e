/*
 * Sends API code 6005 with the logged-in user's identity, shows a progress dialog while it runs,
 * and parses the reply as a string. It can only be built from an Activity.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class PublishRideTask extends GenericTask<String> {

	private Activity activity;
	
	public PublishRideTask(Activity context){
		super(context);
		activity = context;
	}
	
	@Override
	protected Parser getResultParser() {
		return StringParser.getInstance();
	}
	@Override
	protected boolean isShowProgressDialog() {
		return true;
	}
 
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_API, 6005);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		
		// Only params[0] is passed on, and Java wraps it in a one-element array for the varargs
		// call. Any extra maps the caller supplied are therefore dropped.
		return super.doInBackground(params[0]);
	}
	@Override
	protected void onSucceed(TaskResult<String> result) {
		super.onSucceed(result);
	}
	
}
