/*
 * Sends API code 6011 for the logged-in user under a progress dialog and expects no parsed result,
 * as NULLParser is used with Void. The map the caller passes is filled in here before GenericTask
 * takes over.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 *         描述：发布常用路线
 */
public class PublishRouteTask extends GenericTask<Void> {

	private Activity activity;
	
	public PublishRouteTask(Activity context){
		super(context);
		activity = context;
	}
	
	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}
	@Override
	protected boolean isShowProgressDialog() {
		return true;
	}
 
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_API, 6011);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		// Forwarding params[0] alone means a call with two maps still sends only the first.
		return super.doInBackground(params[0]);
	}
	@Override
	protected void onSucceed(TaskResult<Void> result) {
		super.onSucceed(result);
	}
	
}
