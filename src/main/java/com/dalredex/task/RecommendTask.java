/*
 * Sends API code 2032 with the logged-in user's uid and session key and uses NULLParser, so the
 * task yields no result value. The progress-dialog choice and success handling are left to
 * GenericTask.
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

public class RecommendTask extends GenericTask<Void> {

	private Activity activity;
	
	public RecommendTask(Activity context){
		super(context);
		activity = context;
	}
	
	public RecommendTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// The caller's first map is changed in place, so reusing that map for another task carries
		// these keys along.
		params[0].put(DalreDexConstants.PARAM_API, 2032);
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
