/*
 * Reacts to connectivity broadcasts. When the network is up, it schedules SendLocationService to
 * start 100 seconds later. If stored credentials are present, it then closes the socket and stops
 * the service, and it calls ClientConnection.getInstance() when logged in. When the network is
 * down, it closes the socket and stops the service.
 */
package com.dalredex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.service.SendLocationService;
import com.dalredex.socket.ClientConnection;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 网络变化的广播
 * 
 */
public class NetStatusReceiver extends BroadcastReceiver {
    
    private static final String TAG = NetStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionUtils.isConnected()) {
            
            // The delay of 100000 ms is 100 seconds. The start runs on the Timer's thread well
            // after the stopService call below, so the service comes back later.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                
                @Override
                public void run() {
                    DalreDexApplication.getContext().startService(
                            new Intent(DalreDexApplication.getContext(), SendLocationService.class));          
                }
            }, 100000);
            
            
            User user = UserDao.getInstance().getLoginUser();
            if (StringUtils.isNotBlank(user.getUsername()) && StringUtils.isNotBlank(user.getPassword())) {
                    LogUtil.i(TAG, " 48 ClientConnection.close()");
                    
                    // This close happens before the getInstance call further down.
                    ClientConnection.close();
                    DalreDexApplication.getContext().stopService(
                            new Intent(DalreDexApplication.getContext(), SendLocationService.class));
            }
            
            if (DalreDexApplication.isLogin()){
                // Called only for its effect, and the returned instance is discarded.
                ClientConnection.getInstance();
            }
        }else{
            // On loss of network the socket and location service are always shut down.
            LogUtil.i(TAG, " 54 ClientConnection.close()");
            ClientConnection.close();
            DalreDexApplication.getContext().stopService(
                    new Intent(DalreDexApplication.getContext(), SendLocationService.class));
        }
    }

}
