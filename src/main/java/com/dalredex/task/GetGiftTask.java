/*
 * Fetches one gift's details through api 6034 and parses the result with GiftParser. Other request
 * fields come from the caller's map, to which only uid, session key and api are added.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Gift;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.GiftParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * <p>获取礼品详情</p>
 */
public class GetGiftTask extends GenericTask<Gift> {
	
	private Activity activity;

	public GetGiftTask(Activity activity){

		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected String getProgressDialogMessage() {
		return DalreDexApplication.getContext().getString(R.string.loading);
	}
	
	/**
	 * The narrower GiftParser return type is allowed because Java permits covariant overrides of
	 * GenericTask's Parser<T> getResultParser.
	 */
	@Override
	protected GiftParser getResultParser() {
		return GiftParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		params[0].put(DalreDexConstants.PARAM_API, 6034);
		return super.doInBackground(params);
	}
}
