/*
 * Sends API code 2030 with the logged-in user's uid and session key, and reads the reply with
 * NULLParser, since the result type is Void. The progress-dialog choice is left to GenericTask.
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

public class PostAuthTask extends GenericTask<Void> {

	private Activity activity;
	
	public PostAuthTask(Activity context){
		super(context);
		activity = context;
	}
	
	public PostAuthTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// The API code is put before the user lookup, so params[0] is already changed if that
		// lookup throws.
		params[0].put(DalreDexConstants.PARAM_API, 2030);
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
