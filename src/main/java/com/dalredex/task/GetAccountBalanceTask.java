/*
 * Fetches the logged-in user's balance as api request 2018 and parses the reply's result string
 * with StringParser. GenericTask does the sending, the 20-second timeout, the dialog and the
 * dispatch to onSucceed or onException.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * <p>获取账户余额的任务</p>
 */
public class GetAccountBalanceTask extends GenericTask<String> {
	
	private Activity activity;
	
	public GetAccountBalanceTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	protected String getProgressDialogMessage() {
    	
    	return this.activity.getString(R.string.loading);
    }

	@Override
	protected Parser<String> getResultParser() {
		return StringParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		// These puts change the caller's map before super copies every key into the JSON request,
		// and 2018 also routes the reply back to this task.
		params[0].put(DalreDexConstants.PARAM_API, 2018);
		
		return super.doInBackground(params);
	}

}
