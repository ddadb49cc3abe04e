/*
 * Fetches a single PersonalInformation record for the logged-in user. doInBackground puts the
 * stored user's uid and session key and the API number into the first parameter map, then hands
 * off to GenericTask. The task uses a single-object parser rather than ArrayParser, and onSucceed
 * adds nothing beyond the base behaviour.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.PersonalInformation;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.Parser;
import com.dalredex.parser.PersonalInformationParser;
import com.dalredex.utils.DalreDexConstants;

import java.util.Map;

public class GetPersonalCenterTask extends GenericTask<PersonalInformation>{

    private Activity activity;

    /**
     * protected, so only code in com.dalredex.task or a subclass can create this task.
     */
    protected GetPersonalCenterTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected Parser<PersonalInformation> getResultParser() {
        // A single-object parser, with no ArrayParser wrapper, because this task yields one
        // PersonalInformation and not a list.
        return PersonalInformationParser.getInstance();
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {

        // Needs a stored login user; only param[0] is read, so extra maps passed by the caller are
        // ignored here.
        User user = UserDao.getInstance().getLoginUser();
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        // Put after the caller's entries, so it overrides any PARAM_API value the caller supplied.
        param[0].put(DalreDexConstants.PARAM_API, 2001);
        return super.doInBackground(param);
    }

    @Override
    protected void onSucceed(TaskResult<PersonalInformation> personalInformationTaskResult) {
        // Only delegates to super, so success handling is entirely whatever GenericTask does.
        super.onSucceed(personalInformationTaskResult);

    }
}
