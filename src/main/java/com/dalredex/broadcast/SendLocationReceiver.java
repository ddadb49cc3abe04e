package com.dalredex.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalredex.activity.LoginActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.LoginTask;
import com.dalredex.task.SendLocationInfoTask;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.AlarmManagerUtil;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 发送位置的广播
 * 
 */
public class SendLocationReceiver extends BroadcastReceiver {
    
    private final String TAG = SendLocationReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("SendLocationReceiver", "onReceive");
        // 位置信息
        String longitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "0");
        String latitude = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "0");
        String speed = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_SPEED, "0");
        String direction = SharedPreferencesUtil.getString(DalreDexConstants.PARAM_DIRECTION, "-1");

        User user = UserDao.getInstance().getLoginUser();
        Map<String, Object> loadParams = new HashMap<String, Object>();
        loadParams.put(DalreDexConstants.PARAM_API, 6016);// 接口号
        loadParams.put(DalreDexConstants.PARAM_SESSION_KEY, user.getSessionKey());// sessionKey
        loadParams.put(DalreDexConstants.PARAM_UID, user.getUid());// uid
        loadParams.put("latitude", latitude);//纬度
        loadParams.put(DalreDexConstants.PARAM_SPEED, speed);//速度
        loadParams.put(DalreDexConstants.PARAM_DIRECTION, direction);//方向
        loadParams.put("longitude", longitude);//经度

        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : loadParams.keySet()) {
                jsonObject.put(key, loadParams.get(key));
            }
        } catch (JSONException e) {
        }
        String sendMegString = jsonObject.toString();
        
        try {
            // 数据中含有 sessionKey，不写入日志
            LogUtil.i(
                    TAG,SendLocationInfoTask.class.getSimpleName()
                            + "  remote send location data\n");
            INonBlockingConnection nbc = ClientConnection.getNbc();
            if (nbc.isOpen()) {
                int writenums = nbc.write(sendMegString + '\u0001');
                LogUtil.i(
                        TAG,SendLocationInfoTask.class.getSimpleName()
                                + "  remote send data  "
                                + " write is \n" + writenums + "\n");
                
                //断网等处理
                if(writenums<0 || writenums==0){
                    LogUtil.i(TAG,this+" 48 ClientConnection.close()");
                    ClientConnection.close();
                    SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
                    if (!ActivitiesManager.getActivityManager().currentActivity()
                            .getClass().getSimpleName()
                            .equals(LoginActivity.class.getSimpleName())) {
                        LoginUser loginInfo = LoginUserDao.getInstance()
                                .getLoginUser();
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("username",
                                loginInfo.getUsername());
                        params.put("password",
                                loginInfo.getPassword());
                        if (StringUtils.isNotBlank(loginInfo.getUsername())
                                && StringUtils.isNotBlank(loginInfo
                                        .getPassword())) {

                            new LoginTask(ActivitiesManager.getActivityManager()
                                    .currentActivity()).execute(params);
                        
                            
                        }
                    }
                }
                
                
                
            }
            
            
        }
        catch(Exception e){
            SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
            LogUtil.i(TAG,this+" 48 ClientConnection.close()");
            ClientConnection.close();
            LogUtil.e(TAG, e.toString());
        }
        AlarmManagerUtil.sendLocationBroadcast(context);
    }

    /**
     * 
     * 取消发送位置的广播
     */
    public static void cancelSendLocationBroadcast(Context context) {
        
        try {
            DalreDexApplication.getContext();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, SendLocationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AlarmManagerUtil.SENDLOCATION, i, 0);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            LogUtil.e("", e.toString());
        }
    }
}
