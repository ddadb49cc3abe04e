/*
 * Fetches a list of NearlyFriend records for the logged-in user. The caller passes a parameter
 * map, and doInBackground adds the API number, uid and session key of the stored login user to it
 * before handing it to GenericTask. getResultParser supplies an ArrayParser that wraps
 * NearlyFriendParser, which matches the List<NearlyFriend> result type.
 */
package com.dalredex.task;

import android.app.Activity;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.NearlyFriend;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.NearlyFriendParser;
import com.dalredex.parser.Parser;
import com.dalredex.utils.DalreDexConstants;

import java.util.List;
import java.util.Map;

public class GetNearlyFriendListTask extends GenericTask<List<NearlyFriend>> {

    private Activity activity;

    public GetNearlyFriendListTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.loading);
    }

    @Override
    protected boolean isShowProgressDialog() {
        // Returns false, so this request opts out of the progress dialog that most sibling tasks
        // keep.
        return false;
    }

    @Override
    protected Parser getResultParser() {
        return ArrayParser.getInstance(NearlyFriendParser.getInstance());
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        // The user is dereferenced at once, so a login user must already be stored or this throws
        // NullPointerException; param must hold at least one map, and only param[0] is filled.
        User user = UserDao.getInstance().getLoginUser();
        // Map.put overwrites, so these three keys replace any values the caller put under the same
        // names.
        param[0].put(DalreDexConstants.PARAM_API, 2015);
        param[0].put(DalreDexConstants.PARAM_UID, user.getUid());
        param[0].put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        return super.doInBackground(param);
    }
}
