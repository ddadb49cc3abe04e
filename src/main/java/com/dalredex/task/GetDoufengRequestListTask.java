/*
 * Loads a list of RideInfo items with api request 6014 for the logged-in user. The reply's result
 * string goes to an ArrayParser built from RideInfoParser, matching the List<RideInfo> result
 * type; GenericTask does the rest.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RideInfoParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetDoufengRequestListTask extends GenericTask<List<RideInfo>> {

	private Activity activity;

	public GetDoufengRequestListTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected String getProgressDialogMessage() {
		return DalreDexApplication.getContext().getString(R.string.loading);
	}

	@Override
	protected Parser getResultParser() {
		return ArrayParser.getInstance(RideInfoParser.getInstance());
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_API, 6014);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		// All three puts land in the caller's map before super serialises it, so the request
		// carries uid, session key and api 6014, and the reply is matched back by that 6014.
		return super.doInBackground(params);
	}

}
