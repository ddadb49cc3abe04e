/*
 * Registers an account. The request carries only API code 1001 plus whatever the caller put in the
 * map, with no uid or session key. UserParser turns the reply into a User, which is stored on
 * success.
 */
package com.dalredex.task;

import android.app.Activity;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.UserParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class RegisterTask extends GenericTask<User> {

	private Activity activity;

	/**
	 * Protected, so only this package or a subclass can create the task.
	 */
	protected RegisterTask(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected Parser getResultParser() {
		return UserParser.getInstance();
	}

	@Override
	public Void doInBackground(Map<String, Object>... params) {
		params[0].put(DalreDexConstants.PARAM_API, 1001);
		return super.doInBackground(params);
	}

	@Override
	protected void onSucceed(TaskResult<User> result) {
		super.onSucceed(result);

		User user = result.getResult();
		
		// The user is stored only after the base class has handled the result. The toast needs the
		// Activity given to the constructor.
		UserDao.getInstance().insertUser(user);

		Toast.makeText(activity, activity.getString(R.string.register_suc),
				Toast.LENGTH_LONG).show();

	}

}
