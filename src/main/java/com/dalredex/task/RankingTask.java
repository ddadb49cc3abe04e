/*
 * Fetches a list of Ranking entries. doInBackground adds uid, session key, API code 2025 and a
 * client value of 2 to the first request map, and RankingParser turns the reply into an
 * ArrayList<Ranking>. No progress dialog is shown, and the exception and success hooks only defer
 * to GenericTask.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.Ranking;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RankingParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description 获取排行榜
 */
public class RankingTask extends GenericTask<ArrayList<Ranking>> {

	private Activity activity;

	public RankingTask(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected Parser getResultParser() {
		return RankingParser.getInstance();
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
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		params[0].put(DalreDexConstants.PARAM_API, 2025);
		// The literal 2 is boxed to an Integer, so the map carries a number here, not a string.
		params[0].put(DalreDexConstants.PARAM_CLIENT, 2); 
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<ArrayList<Ranking>> result) {
		super.onSucceed(result);  
	}
}
