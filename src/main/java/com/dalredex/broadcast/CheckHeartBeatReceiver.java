/*
 * Runs on each heartbeat-check alarm and re-logs in when the network is up, the user is logged in
 * and the socket flag says disconnected. In that case it closes the socket and, unless the login
 * screen is in front, starts a LoginTask on the UI thread using the stored username and password.
 * Whatever happens, it schedules the next check through AlarmManagerUtil. Static flags on
 * ClientConnection and DalreDexApplication are the state shared with the login and socket code.
 */
package com.dalredex.broadcast;

import android.app.Activity;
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
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.AlarmManagerUtil;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 判断心跳的广播
 * 
 */
public class CheckHeartBeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        
        LogUtil.i("SendHeartBeatReceiver", "CheckHeartBeatReceiver onReceive "+
                ClientConnection.isConnected);
        
        boolean isNetConnection = ConnectionUtils.isConnected();
        boolean isLoginSucceed = DalreDexApplication.isLogin();
        // True when ClientConnection.isIsConnected() reports false.
        boolean isSocketDisconnected = ClientConnection.isIsConnected()?false:true;
        boolean shouldReconnect = false;
        // All three conditions must hold. For example, network up and logged in with the socket
        // still connected gives no reconnect.
        if (isNetConnection && isLoginSucceed && isSocketDisconnected) {
            shouldReconnect = true;
        }else{
            shouldReconnect = false;
        }
        
        LogUtil.i("SendHeartBeatReceiver", "  --- "+this+DalreDexApplication.isSendLoginTask);
        
        if (shouldReconnect) {
            // Drops the stale connection before a new login is attempted.
            ClientConnection.close();
            
            try {
                final Activity activity = ActivitiesManager.getActivityManager().currentActivity();
                // Skips re-login when no activity is tracked or the login screen is already in
                // front.
                if (activity != null && !activity.getClass().getSimpleName()
                        .equals(LoginActivity.class.getSimpleName())) {
                    LoginUser loginInfo = LoginUserDao.getInstance().getLoginUser();
                    final HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("username", loginInfo.getUsername());
                    params.put("password", loginInfo.getPassword());
                    
                    // Set before the credential check, so the flag is true even when blank
                    // credentials stop the login.
                    DalreDexApplication.setConnected(true);
                    
                    if (StringUtils.isNotBlank(loginInfo.getUsername())
                            && StringUtils.isNotBlank(loginInfo.getPassword())) {
                        
                        // LoginTask is built and executed on the UI thread of the current
                        // activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.i("SendHeartBeatReceiver", "run() LoginTask --- "
                                        +DalreDexApplication.isSendLoginTask);
                                // Set just before the task starts.
                                DalreDexApplication.isSendLoginTask = true;
                                new LoginTask(activity){
                                    protected void onSucceed(TaskResult<User> result) {
                                        super.onSucceed(result);
                                        // Marking the socket connected on success makes the next
                                        // check skip reconnecting.
                                        ClientConnection.setIsConnected(true);
                                        LogUtil.i("SendHeartBeatReceiver", "LoginTask"+ClientConnection.isConnected);
                                    }
                                }.execute(params);
                                
                            }
                        });
                        
                        
                    }
                }
            } catch (Exception e) {
                // Any failure in the re-login path is only logged, and the reschedule below still
                // runs.
                LogUtil.e(CheckHeartBeatReceiver.class.getSimpleName(), e.toString());
            }
        }
        
        // Runs on every path, so the check keeps repeating until cancelled.
        AlarmManagerUtil.checkHeartBeatBroadcast(context);
    }
    
    /**
     * 
     * 取消判断心跳正常的广播
     */
    public static void cancelCheckHeartBroadcast(Context ctx){
        DalreDexApplication.getContext();
        // Builds a broadcast PendingIntent for this receiver with request code CHECKHEARTBEAT and
        // cancels any alarm that matches it.
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctx, CheckHeartBeatReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,AlarmManagerUtil.CHECKHEARTBEAT, i, 0);
        am.cancel(pendingIntent);
    }

}
