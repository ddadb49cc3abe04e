/*
 * Sends request code 1006 with the logged-in uid and session key added to the caller's first map.
 * It shows the submitting string as progress text and expects no parsed result (NULLParser, Void).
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

public class ForgetPasswordTask extends GenericTask<Void>{
	
	private Activity activity;
	
	public ForgetPasswordTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected String getProgressDialogMessage() {
		// The sole constructor takes an Activity and stores it, so the field is set whenever the
		// dialog text is requested.
		return activity.getString(R.string.submitting);
	}
	
	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		requestParams[0].put(DalreDexConstants.PARAM_API, 1006);
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}
}
