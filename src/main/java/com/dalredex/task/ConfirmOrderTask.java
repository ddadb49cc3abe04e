/*
 * Sends request code 6024 with the logged-in uid and session key added to the first parameter map.
 * It expects no parsed result (NULLParser, Void) and shows no progress dialog. It can be built
 * from an Activity or a plain Context; with a Context, the activity field stays null.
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

public class ConfirmOrderTask extends GenericTask<Void>{

	private Activity activity;
	
	public ConfirmOrderTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public ConfirmOrderTask(Context context) {
		super(context);
	}
	
	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}
	

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		requestParams[0].put(DalreDexConstants.PARAM_API, 6024);
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}
}
