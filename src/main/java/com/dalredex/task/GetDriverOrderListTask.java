/*
 * Fetches the driver's order list as RideInfo items through api 6019 without a progress dialog,
 * parsing the result with an ArrayParser over RideInfoParser.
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

/**
 * <p>获取司机订单列表任务</p>
 */

public class GetDriverOrderListTask extends GenericTask<List<RideInfo>> {

	private Activity activity;

	public GetDriverOrderListTask(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	protected String getProgressDialogMessage() {
    	
    	return DalreDexApplication.getContext().getString(R.string.loading);
    }
	
	   /**
	    * Returning false makes GenericTask skip creating the dialog, so the task runs with no
	    * blocking UI; its result handler checks this again before any dismiss.
	    */
	   protected boolean isShowProgressDialog() {
		  return false;
		}

	@Override
	protected Parser getResultParser() {
		return ArrayParser.getInstance(RideInfoParser.getInstance());
	}
	
	@Override
	public Void doInBackground(Map<String, Object>... params) {
		
		User user = UserDao.getInstance().getLoginUser();
		
		// The api code is also the key under which GenericTask registers this task's reply
		// handler.
		params[0].put(DalreDexConstants.PARAM_API, 6019);
		params[0].put(DalreDexConstants.PARAM_UID, user.getUid());
		params[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
		return super.doInBackground(params);
	}

}
