/*
 * Sends request code 2017 with the logged-in uid and session key added to the caller's first map.
 * The reply is parsed into a Car with CarParser while a progress dialog shows the changing string.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.bean.Car;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.CarParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ChangeUserTypeTask extends GenericTask<Car>{

	private Activity activity;
	
	public ChangeUserTypeTask(Activity activity) {
		super(activity);
		this.activity = activity;	}
	
	@Override
	protected String getProgressDialogMessage() {
		// activity is assigned by the single constructor, so this getString call reads a field
		// that was set at construction.
		return activity.getString(R.string.changing);
	}
	
	@Override
	protected Parser getResultParser() {
		return CarParser.getInstance();
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... requestParams) {
		User loginUser = UserDao.getInstance().getLoginUser();
		requestParams[0].put(DalreDexConstants.PARAM_API, 2017);
		requestParams[0].put(DalreDexConstants.PARAM_UID, loginUser.getUid());
		requestParams[0].put(DalreDexConstants.PARAM_SESSION_KEY, loginUser.getSessionKey());
		return super.doInBackground(requestParams);
	}
	
}
