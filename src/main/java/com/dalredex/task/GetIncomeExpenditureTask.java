/*
 * Queries income and expense detail records through api 2022 and parses them with an ArrayParser
 * over IncomeExpensesDetailParser, with no dialog. It can be built from an Activity or a Context,
 * and the two differ in the screen GenericTask uses for error handling.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Context;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.IncomeExpensesDetail;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.IncomeExpensesDetailParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

/**
 * <p>查询收支信息的任务</p>
 */
public class GetIncomeExpenditureTask extends GenericTask<List<IncomeExpensesDetail>> {

	private Activity activity;

	public GetIncomeExpenditureTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	/**
	 * Leaves this.activity and the static GenericTask.activity unset. Error handling uses the
	 * activity in front when the task is made, and the context is passed to the heartbeat cancel
	 * when an unexpected exception is caught.
	 */
	public GetIncomeExpenditureTask(Context context) {
		super(context);
	}
	
	@Override
	protected String getProgressDialogMessage() {
    	
    	return DalreDexApplication.getContext().getString(R.string.loading);
    }
	
	   protected boolean isShowProgressDialog() {
		  return false;
		}

	@Override
	protected Parser getResultParser() {
		return ArrayParser.getInstance(IncomeExpensesDetailParser.getInstance());
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// The api code goes into the caller's map before the login lookup, so it is present even
		// if that lookup fails.
		params[0].put(DalreDexConstants.PARAM_API, 2022);
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
