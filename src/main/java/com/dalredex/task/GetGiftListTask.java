/*
 * Loads the gift list with api 6033 for the logged-in user and parses the reply into List<Gift>
 * with an ArrayParser over GiftParser. The loading text shows while GenericTask sends the request
 * and waits up to 20 seconds.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Gift;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.GiftParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

/**
 * <p>获取礼品列表</p>
 */
public class GetGiftListTask extends GenericTask<List<Gift>> {
	
	private Activity activity;

	public GetGiftListTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected String getProgressDialogMessage() {
		return DalreDexApplication.getContext().getString(R.string.loading);
	}

	@Override
	protected Parser<List<Gift>> getResultParser() {
		return ArrayParser.getInstance(GiftParser.getInstance());
	}
	
	@Override
	public Void doInBackground (Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		// 6033 is put last but before super, which copies all keys into the JSON request and
		// registers the reply handler under this code.
		params[0].put(DalreDexConstants.PARAM_API, 6033);
		return super.doInBackground(params);
	}

}
