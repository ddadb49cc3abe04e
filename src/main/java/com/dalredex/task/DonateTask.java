package com.dalredex.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalredex.activity.AccountManagerActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * Sends request 2020 with the default progress dialog and no result body.
 */
public class DonateTask extends GenericTask<Void> {

	private Activity activity;

	public DonateTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public DonateTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		requestParams[0].put(DalreDexConstants.PARAM_API,
				2020);
		requestParams[0].put(DalreDexConstants.PARAM_UID, UserDao.getInstance()
				.getLoginUser().getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY,
				UserDao.getInstance().getLoginUser().getSessionKey());

		return super.doInBackground(requestParams);
	}

	/**
	 * Shows a long toast and opens AccountManagerActivity. Built with an Activity, it also finishes
	 * that screen, so Back does not return to it; built with a Context, it opens the account screen
	 * in a new task.
	 */
	@Override
	protected void onSucceed(TaskResult<Void> voidTaskResult) {
		super.onSucceed(voidTaskResult);
		Toast.makeText(DalreDexApplication.getContext(), "捐赠成功", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(DalreDexApplication.getContext(), AccountManagerActivity.class);
		if (activity == null) {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		activity.startActivity(intent);
		activity.finish();
	}
}
