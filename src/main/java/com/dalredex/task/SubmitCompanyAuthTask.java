/*
 * Submits with API code 2031 for the logged-in user and parses the reply as a string. It supplies
 * the R.string.submitting resource as the progress-dialog message.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class SubmitCompanyAuthTask extends GenericTask<String> {

	private Activity activity;
	
	public SubmitCompanyAuthTask(Activity context){
		super(context);
		activity = context;
	}
	
	public SubmitCompanyAuthTask(Context context) {
		super(context);
	}

	/**
	 * The string is read through the application context, so the message does not depend on which
	 * constructor was used, including the one given a plain Context.
	 */
	@Override
	protected String getProgressDialogMessage() {
		return DalreDexApplication.getContext().getString(R.string.submitting);
	}

	@Override
	protected Parser getResultParser() {
		return StringParser.getInstance();
	}

	/**
	 * The API code is written before the user lookup, so params[0] already holds it if that lookup
	 * throws.
	 */
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		params[0].put(DalreDexConstants.PARAM_API, 2031);

		User user = UserDao.getInstance().getLoginUser();

		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());

		return super.doInBackground(params);
	}

}
