/*
 * Sends API code 6031 for the logged-in user with a progress dialog and parses the reply as a
 * string. This is the same flow as PublishRideTask with a different API code.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 *         描述：复制发单
 */
public class RePublishRideTask extends GenericTask<String> {

	/**
	 * The field named activity holds the Activity passed to the constructor.
	 */
	private Activity activity;
	
	public RePublishRideTask(Activity activity){ 
		super(activity);
		this.activity = activity;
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
		params[0].put(DalreDexConstants.PARAM_API, 6031);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		
		// Passing params[0] rather than params narrows the call to the first map. The user lookup
		// above runs before any key is written.
		return super.doInBackground(params[0]);
	}
	@Override
	protected void onSucceed(TaskResult<String> result) {
		super.onSucceed(result);
	}
	
}
