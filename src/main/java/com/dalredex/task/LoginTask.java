package com.dalredex.task;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.UnReadMsgCount;
import com.dalredex.bean.User;
import com.dalredex.dao.UnReadMsgCountDao;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.parser.Parser;
import com.dalredex.parser.UserParser;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.AlarmManagerUtil;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

public class LoginTask extends GenericTask<User> {

    private static String TAG = "LoginTask";
    private Activity activity;

    public LoginTask(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected Parser getResultParser() {
        return UserParser.getInstance();
    }

    @Override
    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected String getProgressDialogMessage() {
        return DalreDexApplication.getContext().getString(R.string.logining);
    }

    @Override
    protected void onException(ErrorCode errorCode) {
        super.onException(errorCode);
    }

    @Override
    public Void doInBackground(Map<String, Object>... param) {
        param[0].put(DalreDexConstants.PARAM_API, 1002);
        param[0].put(DalreDexConstants.PARAM_CLIENT, 2);
        return super.doInBackground(param);
    }

    @Override
    protected void onSucceed(TaskResult<User> userTaskResult) {
        super.onSucceed(userTaskResult);
        User user = userTaskResult.getResult();
        LogUtil.i(TAG, "response is " + user);
        DalreDexApplication.setLogin(true);
        UserDao.getInstance().insertUser(user);
        JPushInterface.setAlias(activity, String.valueOf(user.getUid()), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                LogUtil.i(TAG, alias);
            }
        });

        UnReadMsgCount unReadMsgCount = new UnReadMsgCount();
        unReadMsgCount.setN1(user.getN1());
        unReadMsgCount.setN2(user.getN2());
        unReadMsgCount.setN3(user.getN3());
        unReadMsgCount.setWuid(user.getUid());

        UnReadMsgCountDao.getInstance().insertUnReadMsgCount(unReadMsgCount);

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msgid", 0);
        params.put(DalreDexConstants.PARAM_UID, user.getUid());
        params.put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        params.put(DalreDexConstants.PARAM_API, 4002);

        JSONObject jsonPara = new JSONObject();
        try {
            for (String key : params.keySet()) {
                jsonPara.put(key, params.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }

        INonBlockingConnection nbc = ClientConnection.getInstance().getNbc();
        // socket messages are terminated by the \u0001 character
        String jsonStr = jsonPara.toString() + (char) 1;
        if (nbc != null) {
            try {
                LogUtil.i(TAG, LoginTask.class.getSimpleName() + "  remote send data\n");
                nbc.write(jsonStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String lon = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "0");
        String lat = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "0");

        Map<String, Object> para = new HashMap<String, Object>();
        para.put(DalreDexConstants.PARAM_API, 2013);
        para.put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());
        para.put(DalreDexConstants.PARAM_UID, user.getUid());
        para.put(DalreDexConstants.PARAM_LAT, lat);
        para.put(DalreDexConstants.PARAM_LON, lon);

        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : para.keySet()) {
                jsonObject.put(key, para.get(key));
            }
        }catch (JSONException exception){}

        String request = jsonObject.toString() + (char)1;
        if(nbc != null){
            try{
                LogUtil.i(TAG, LoginTask.class.getSimpleName() + "  remote send data\n");
                nbc.write(request);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        AlarmManagerUtil.sendHeartBeatBroadcast(DalreDexApplication.getContext());
        AlarmManagerUtil.checkHeartBeatBroadcast(DalreDexApplication.getContext());
    }
}
