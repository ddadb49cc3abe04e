/*
 * Sends API code 6035 with the logged-in user's session key and uid under a progress dialog and
 * expects no parsed result, as NULLParser is used with Void. The success hook only passes the
 * result to GenericTask.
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

/**
 *         描述：抢单请求
 */
public class SnagGiftTask extends GenericTask<Void> {

	private Activity activity;
	
	public SnagGiftTask(Activity context){
		super(context);
		activity = context;
	}
	
	public SnagGiftTask(Context context) {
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
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		
		params[0].put(DalreDexConstants.PARAM_API, 6035);
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		
		// The whole params array is forwarded, so any maps after the first reach GenericTask as
		// passed.
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<Void> result) {
		super.onSucceed(result);
	}
	
}
