/*
 * Sends API code 6028 with the logged-in user's uid and session key, without a progress dialog,
 * and expects no parsed result (NULLParser, Void). On success GenericTask handles the result
 * first, then a long toast built from a fixed string is shown.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class PostDefaultTask extends GenericTask<Void> {

	private Activity activity;
	
	public PostDefaultTask(Activity context){
		super(context);
		activity = context;
	}
	
	public PostDefaultTask(Context context) {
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

	/**
	 * All three values go into the caller's first map, replacing any earlier entries under these
	 * keys, before GenericTask receives the array.
	 */
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		params[0].put(DalreDexConstants.PARAM_API, 6028);
		params[0].put(DalreDexConstants.PARAM_UID, UserDao.getInstance().getLoginUser().getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, UserDao.getInstance().getLoginUser().getSessionKey());
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<Void> result) {
		super.onSucceed(result);
		// Uses the application context, so the toast also shows after the Context constructor.
		Toast.makeText(DalreDexApplication.getContext(), "成功", Toast.LENGTH_LONG).show();
	}
	
}
