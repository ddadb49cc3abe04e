/*
 * Adds the logged-in uid and session key plus request code 6018 to the caller's first parameter
 * map. The reply is parsed into a RideInfo with RideInfoParser. The only constructor takes an
 * Activity and assigns it to the field.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.RideInfoParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class DriverGetRideDetailTask extends GenericTask<RideInfo> {

	private Activity activity;

	public DriverGetRideDetailTask(Activity activity) {
		super(activity);
		
		this.activity = activity;
	}

	@Override
	protected Parser<RideInfo> getResultParser() {
		return RideInfoParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		
		// A null login user fails on getUid here, before any entry is added to the map.
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		requestParams[0].put(DalreDexConstants.PARAM_API, 6018);
		return super.doInBackground(requestParams);
	}

}
