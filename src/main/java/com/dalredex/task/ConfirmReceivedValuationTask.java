/*
 * Sends request code 6027 with the logged-in uid and session key, through NULLParser with a Void
 * result and no progress dialog. The array handed to GenericTask is a newly built raw Map[], which
 * Java accepts for the Map<String, Object> varargs parameter only as an unchecked conversion.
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

public class ConfirmReceivedValuationTask extends GenericTask<Void> {

	private Activity activity;
	
	public ConfirmReceivedValuationTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	public ConfirmReceivedValuationTask(Context context) {
		super(context);
	}
	
	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		// The user is read before the API code is put, so a failing lookup leaves the caller's map
		// untouched. The later puts replace any caller value for these three keys.
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_API, 6027);
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		// only the first parameter map is passed on
		return super.doInBackground(new Map[]{requestParams[0]});
	}
	
	@Override
	protected void onSucceed(TaskResult<Void> voidTaskResult) {
		super.onSucceed(voidTaskResult);
	}
}
