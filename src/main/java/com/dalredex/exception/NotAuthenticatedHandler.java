package com.dalredex.exception;

import android.content.Context;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Same steps as AuthenticateFailedHandler. After a successful re-login, it also refreshes the
 * session key in the failed task's parameters.
 */
public class NotAuthenticatedHandler implements ExceptionHandler {

    private NotAuthenticatedHandler() {

    }

    private static NotAuthenticatedHandler instance = new NotAuthenticatedHandler();
    private static final String TAG = NotAuthenticatedHandler.class.getSimpleName();

    public static NotAuthenticatedHandler getInstance() {
        return instance;
    }

    @Override
    public void handleError(ErrorCode errorCode, final RemoteTaskContext remoteTaskContext) {
        LogUtil.i(TAG,this + " 48 ClientConnection.close()");
        ClientConnection.close();

        Context context = DalreDexApplication.getContext();
        SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);

        String currentActivityName = ActivitiesManager.getActivityManager().currentActivity().getClass().getSimpleName();

        if (!currentActivityName.equals(LoginActivity.class.getSimpleName())) {
            LoginUser loginUser = LoginUserDao.getInstance().getLoginUser();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", loginUser.getUsername());
            params.put("password", loginUser.getPassword());

            if (StringUtils.isNotBlank(loginUser.getUsername()) && StringUtils.isNotBlank(loginUser.getPassword())) {
                //重新登陆服务器
                new LoginTask(remoteTaskContext.getActivity()) {
                    @Override
                    protected void onSucceed(TaskResult<User> result) {
                        super.onSucceed(result);
                        //replace session_key with new session_key.
                        remoteTaskContext.getGenericTask();
                        // The failed task's parameter map is changed in place. Nothing here runs
                        // the task again.
                        Map<String, Object> failedTaskParams = remoteTaskContext.getTaskParams();
                        // Requests that carried no session key are left untouched.
                        if (failedTaskParams.containsKey(DalreDexConstants.PARAM_SESSION_KEY)) {
                            failedTaskParams.remove(DalreDexConstants.PARAM_SESSION_KEY);
                            // Runs after super.onSucceed, so it reads whatever user LoginTask's
                            // success handling left in UserDao.
                            failedTaskParams.put(DalreDexConstants.PARAM_SESSION_KEY, UserDao.getInstance().getLoginUser().getSessionKey());
                        }
                    }
                }.execute(params);
            }
        }
    }
}
