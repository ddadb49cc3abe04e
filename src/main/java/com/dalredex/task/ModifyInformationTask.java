/*
 * Submits profile changes for the logged-in user and shows a toast on success. doInBackground adds
 * the API number and the stored user's uid and session key to the caller's first map, which must
 * already hold the changed fields. NULLParser matches the Void result type, so no response data is
 * returned.
 */
package com.dalredex.task;

import android.app.Activity;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.NULLParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class ModifyInformationTask extends GenericTask<Void> {

    private Activity activity;

    public ModifyInformationTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected Parser getResultParser() {
        // NULLParser pairs with GenericTask<Void>, so success carries no parsed data.
        return NULLParser.getInstance();
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        param[0].put(DalreDexConstants.PARAM_API, 2002);
        // A stored login user is required; user.getUid() below throws if none exists.
        User user = UserDao.getInstance().getLoginUser();

        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());

        return super.doInBackground(param);
    }

    @Override
    protected void onSucceed(TaskResult<Void> voidTaskResult) {
        super.onSucceed(voidTaskResult);
        // Shown only after super.onSucceed returns, using the activity passed to the constructor.
        Toast.makeText(activity, activity.getString(R.string.modify_suc), Toast.LENGTH_LONG).show();

    }
}
