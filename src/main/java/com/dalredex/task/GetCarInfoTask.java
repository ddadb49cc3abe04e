/*
 * Sends api request 2023 with the logged-in user's uid and session key and parses the result into
 * a Car with CarParser. The dialog shows the changing text, and GenericTask handles transport,
 * timeout and dispatch.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Car;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.CarParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

/**
 * <p>车辆信息变更任务</p>
 */

public class GetCarInfoTask extends GenericTask<Car> {

	private Activity activity;

	public GetCarInfoTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	protected String getProgressDialogMessage() {
    	
    	return DalreDexApplication.getContext().getString(R.string.changing);
    }

	@Override
	protected Parser getResultParser() {
		return CarParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		// Needs a logged-in user, since getLoginUser's result is used without a null check before
		// any request is sent.
		User user = UserDao.getInstance().getLoginUser();
		params[0].put(DalreDexConstants.PARAM_API, 2023);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
