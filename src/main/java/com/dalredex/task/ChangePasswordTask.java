/*
 * Sends request code 2012 with client value 2 and parses the reply as a String, with no progress
 * dialog. After GenericTask's own success handling it shows a long toast from the modify_suc_login
 * string.
 */
package com.dalredex.task;

import android.app.Activity;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.Parser;
import com.dalredex.parser.StringParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ChangePasswordTask extends GenericTask<String> {

	private Activity activity;

	public ChangePasswordTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected Parser getResultParser() {
		return StringParser.getInstance();
	}
	
	@Override
	protected boolean isShowProgressDialog() {
		return false;
	}

	@Override
	protected void onException(ErrorCode errorCode) {
		super.onException(errorCode);
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		// Nothing is read from UserDao here; only these two entries are added to the caller's map,
		// replacing any values the caller set under the same keys.
		requestParams[0].put(DalreDexConstants.PARAM_API, 2012);
		requestParams[0].put(DalreDexConstants.PARAM_CLIENT, 2);
		return super.doInBackground(requestParams);
	}
	
	@Override
	protected void onSucceed(TaskResult<String> stringTaskResult) {
		super.onSucceed(stringTaskResult);
		// The toast uses the stored activity as its context, which the only constructor assigns.
		Toast.makeText(activity, activity.getString(R.string.modify_suc_login), Toast.LENGTH_LONG).show();	
	}
}
