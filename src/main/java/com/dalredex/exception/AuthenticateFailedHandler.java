package com.dalredex.exception;

import android.content.Context;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 处理用户身份验证异常
 */
public class AuthenticateFailedHandler implements ExceptionHandler{

    private AuthenticateFailedHandler() {

    }

    private static AuthenticateFailedHandler instance = new AuthenticateFailedHandler();
    private static final String TAG = AuthenticateFailedHandler.class.getSimpleName();

    public static AuthenticateFailedHandler getInstance() {
        return instance;
    }

    /**
     * Closes the socket and stops the heartbeat broadcasts before deciding whether to log in
     * again.
     */
    @Override
    public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext) {
        LogUtil.i(TAG,this + " 48 ClientConnection.close()");
        ClientConnection.close();

        Context context = DalreDexApplication.getContext();
        SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);

        String currentActivityName = ActivitiesManager.getActivityManager().currentActivity().getClass().getSimpleName();

        // No automatic re-login while the login screen is in front; the user logs in there.
        if (!currentActivityName.equals(LoginActivity.class.getSimpleName())) {
            LoginUser loginUser = LoginUserDao.getInstance().getLoginUser();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", loginUser.getUsername());
            params.put("password", loginUser.getPassword());

            // Re-login only when both the stored username and password are non-blank. Otherwise
            // the connection stays closed.
            if (StringUtils.isNotBlank(loginUser.getUsername()) && StringUtils.isNotBlank(loginUser.getPassword())) {
                //重新登陆服务器
                new LoginTask(remoteTaskContext.getActivity()) {
                    // Only defers to LoginTask. Unlike NotAuthenticatedHandler, it does not update
                    // the failed task's parameters.
                    @Override
                    protected void onSucceed(TaskResult<User> result) {
                        super.onSucceed(result);
                    }
                }.execute(params);
            }
        }
    }
}
