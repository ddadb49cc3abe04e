package com.dalredex.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.AlarmManagerUtil;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 发送心跳的广播
 * 
 */
public class SendHeartBeatReceiver extends BroadcastReceiver {
    private String TAG = SendHeartBeatReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("SendHeartBeatReceiver", "onReceive");
        
        if (ConnectionUtils.isConnected() && DalreDexApplication.isLogin()) {
            // 发送心跳数据
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(DalreDexConstants.PARAM_API,
                    1007);// 接口号
            
            JSONObject jsonObject = new JSONObject();
            try {
                for (String key : params.keySet()) {
                    jsonObject.put(key, params.get(key));
                }
            } catch (JSONException e) {
            }

            // 每发送一次数据后面末尾加上结束标识 \u0001
            String sendMegString = jsonObject.toString() + '\u0001';
            
            try {
                ClientConnection.getInstance();
                INonBlockingConnection nbc = ClientConnection.getNbc();
                ClientConnection.setIsConnected(false);
                if (nbc != null) {
                    if (nbc.isOpen()) {
                        LogUtil.i(TAG, SendHeartBeatReceiver.class.getSimpleName() + "  remote send data" +
                                " is \n" + sendMegString + "\n");
                        nbc.write(sendMegString);
                    } else {
                        LogUtil.i(TAG, this+" 48 ClientConnection.close()");
                        ClientConnection.close();
                    }
                }
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
    
        }
        AlarmManagerUtil.sendHeartBeatBroadcast(context);
    }

    /**
     * 
     * 取消发送心跳的广播
     */
    public static void cancelSendHeartBeatBroadcast(Context ctx) {
        LogUtil.i("SendHeartBeatReceiver ---", "cancelSendHeartBeatBroadcast");
        try {
            DalreDexApplication.getContext();
            
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(ctx, SendHeartBeatReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,AlarmManagerUtil.SENDHEARTBEAT, i, 0);
            am.cancel(pendingIntent);
        } catch (Exception e) {
            LogUtil.e("", e.toString());
        }
    }
}
