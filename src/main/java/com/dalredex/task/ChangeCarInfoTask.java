/*
 * Sends request code 2024, tagging the caller's first parameter map with the logged-in uid and
 * session key, and expects no parsed result (Void via NULLParser).
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ChangeCarInfoTask extends GenericTask<Void>{

	private Activity activity;
	
	public ChangeCarInfoTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Reads the progress text from the activity's resources. The only constructor takes an
	 * Activity, so the field is assigned before this can run.
	 */
	@Override
	protected String getProgressDialogMessage() {
		return activity.getString(R.string.submitting);
	}
	
	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		requestParams[0].put(DalreDexConstants.PARAM_API, 2024);
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}


}
