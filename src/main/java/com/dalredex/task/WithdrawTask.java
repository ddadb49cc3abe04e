/*
 * Runs a cash withdrawal request on the GenericTask pipeline. Before delegating to the base
 * background work, it writes the fixed API value 2021 and the logged-in user's uid and session key
 * into the request map. The response is read with the null parser. On success it shows a long
 * toast, opens the account manager screen and finishes the calling activity.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalredex.activity.AccountManagerActivity;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * 用户取款
 * 
 * @category com.dalredex.task
 *
 */
public class WithdrawTask extends GenericTask<Void> {
	private Activity activity;

	public WithdrawTask(Activity currentActivity) {
		super(currentActivity);
		this.activity = currentActivity;
	}

	/**
	 * This constructor leaves activity null, while onSucceed needs it for the toast, the intent
	 * and finish().
	 */
	public WithdrawTask(Context context) {
		super(context);
	}

	@Override
	protected Parser getResultParser() {
		return NULLParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// Only the first map is filled, so callers must pass a mutable map as params[0].
		params[0].put(DalreDexConstants.PARAM_API, 2021);
		params[0].put(DalreDexConstants.PARAM_UID, UserDao.getInstance().getLoginUser().getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, UserDao.getInstance().getLoginUser().getSessionKey());
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<Void> result) {
		super.onSucceed(result);
		Toast.makeText(activity, "提现成功", Toast.LENGTH_LONG).show();
		activity.startActivity(new Intent(activity, AccountManagerActivity.class));
		activity.finish();
	}
}
