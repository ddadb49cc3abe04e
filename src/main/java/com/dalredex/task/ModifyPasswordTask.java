/*
 * Changes the logged-in user's password, shows a progress dialog while the request runs, and on
 * success sends the user back to the login screen. doInBackground adds the API number, a client
 * value, uid and session key to the first parameter map. onSucceed shows a toast, broadcasts an
 * action string, starts LoginActivity and finishes the current activity, in that order.
 */
package com.dalredex.task;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalredex.activity.LoginActivity;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ModifyPasswordTask extends GenericTask<Void> {

    private Activity activity;

    public ModifyPasswordTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected Parser getResultParser() {
        return NULLParser.getInstance();
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Unlike most sibling tasks, this explicitly asks for the progress dialog while the
        // request runs.
        return true;
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // A stored login user must exist, because its uid and session key are used below.
        User user = UserDao.getInstance().getLoginUser();

        param[0].put(DalreDexConstants.PARAM_API, 2012);
        // This client value is 1, while the verify-code task sends 2.
        param[0].put(DalreDexConstants.PARAM_CLIENT, 1);
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());

        // Passes a new one-element array holding only param[0], so any further maps the caller
        // supplied are dropped before GenericTask sees them.
        return super.doInBackground(new Map[]{param[0]});
    }

    @Override
    protected void onSucceed(TaskResult<Void> voidTaskResult) {
        super.onSucceed(voidTaskResult);
        // The toast text tells the user the password was changed and asks them to log in again.
        Toast.makeText(activity, "修改密码成功，请重新登录", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        // Any receivers registered for this action string get the broadcast before this activity
        // finishes.
        intent.setAction("com.dalredex.FINISH_ACTIVITY");
        activity.sendBroadcast(intent);
        // Starts the login screen before finish(), so the user lands there once the current
        // activity closes.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
