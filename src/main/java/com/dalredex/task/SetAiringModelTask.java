/*
 * Sends API code 6015 with the logged-in user's uid and session key and parses the reply as a
 * string. It can be built from any Context or from an Activity, and the progress-dialog choice and
 * success handling are left to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * 
 * @description 设置班车模式
 */
public class SetAiringModelTask extends GenericTask<String> {

	private Activity activity;
	
	public SetAiringModelTask(Context context) {
		super(context);
	}
	
	public SetAiringModelTask(Activity context){
		super(context);
		activity = context;
	}

	@Override
	protected Parser<String> getResultParser() {
		return StringParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// If the user is null, user.getUid() throws before any key is written, so params[0] stays
		// unchanged.
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		params[0].put(DalreDexConstants.PARAM_API, 6015);
		return super.doInBackground(params);
	}
	
}
