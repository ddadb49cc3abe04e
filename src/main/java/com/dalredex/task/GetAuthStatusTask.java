package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Auth;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.AuthParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetAuthStatusTask extends GenericTask<Auth> {

	private Activity activity;
	
	public GetAuthStatusTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Reads the application context rather than this.activity, so it also works after the Context
	 * constructor.
	 */
	protected String getProgressDialogMessage() {
    	return DalreDexApplication.getContext().getString(R.string.loading);
    }
	
	/**
	 * Sets neither the static GenericTask.activity nor this.activity. The dialog and error
	 * handling use the screen in front when the task is made, none if there is none.
	 */
	public GetAuthStatusTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return AuthParser.getInstance();
	}
	
	@Override
    public Void doInBackground(Map<String, Object>... params) {
		params[0].put(DalreDexConstants.PARAM_API, 2029);
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
