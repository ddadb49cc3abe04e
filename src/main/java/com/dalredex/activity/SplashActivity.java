/*
 * Picks the screen that follows the splash on launch. onCreate caches a scaled screen width,
 * registers with ActivitiesManager and starts SendLocationService. When the app is not already
 * logged in, it waits 500 ms and then routes by connectivity and stored config to auto-login
 * through authLogin, the first-run guide, or the login screen. authLogin runs a LoginTask whose
 * callbacks open the user-type chooser on success or the login screen on error. Each route starts
 * the next activity with a zoom transition and then finishes this one.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.umeng.analytics.MobclickAgent;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.service.SendLocationService;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 程序启动界面
 */
public class SplashActivity extends InstrumentedActivity {
    @SuppressWarnings("unused")
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set in onCreate and used as the Context by the delayed runnable and by the LoginTask
     * callbacks, which run after onCreate has returned.
     */
    public static Activity activity;
    /**
     * Filled inside the delayed runnable and read by authLogin, so authLogin must only run after
     * that assignment.
     */
    private LoginUser loginUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	  // 缓存屏幕宽度
 	    int screenWidth = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.75);
 	    // The cached value is three quarters of the display width, truncated; a 1080 px display
 	    // stores 810.
 	    SharedPreferencesUtil.saveScreenWidth(DalreDexApplication.getContext(), screenWidth);
 	    DalreDexApplication.setScreenWith(screenWidth);
        // SDK错误统计
        MobclickAgent.onError(this);
        activity = this;
        ActivitiesManager.getActivityManager().pushActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The location service is started on every launch, whether or not the user is logged in.
        startService(new Intent(activity, SendLocationService.class));
        // An existing login skips the delay and the config checks and goes straight to
        // ChooseUserTypeActivity.
        if (!DalreDexApplication.isLogin()) {  
            new Handler().postDelayed(new Runnable() {  
                @Override 
                public void run() {  
                	// Credentials and config are read only when the runnable fires, after the
                	// splash layout has been shown.
                	loginUser = LoginUserDao.getInstance().getLoginUser();
                	AppConfig appConfig = AppConfigDao.getAppConfig();
                    if(ConnectionUtils.isConnected()){
                     // Auto-login needs a non-blank username and password and both the autoLogin
                     // and rememberPwd flags; failing any one leads to the guide or the login
                     // screen.
                     boolean isAutoLogin = appConfig.isAutoLogin();
                     boolean isRememberPwd = appConfig.isRememberPwd();
                     // 自动登陆
                   		if(StringUtils.isNotBlank(loginUser.getUsername())
                   				&& StringUtils.isNotBlank(loginUser.getPassword()) && isAutoLogin == true && isRememberPwd == true){
                   			authLogin();
                   		}
                   		else{
        				// A false showGuide flag is treated as first run: a fresh config with
        				// every flag true is inserted, so the guide opens once and later launches
        				// go to login.
        				if(!appConfig.isShowGuide()){
    						AppConfig conf = new AppConfig();
    			    		conf.setPlayVoice(true);
    			    		conf.setRememberPwd(true);
    			    		conf.setShowDriverGuide(true);
    			    		conf.setShowGuide(true);
    			    		conf.setShowPassengerGuide(true);
    			    		conf.setShowSendSucTip(true);
    			    		conf.setAutoLogin(true);
    			    		conf.setShowRouteSendSucTip(true);
    			    		AppConfigDao.insert(conf);
                            startActivity(new Intent(activity, GuideActivity.class));
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            finish();
    					}
                   		else{
                            startActivity(new Intent(activity, LoginActivity.class));
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            finish();
                   		}
        } 
                    }else{
                    	// Offline launches show a toast and fall back to manual login.
                    	Toast.makeText(activity, getString(R.string.networkInvalid), Toast.LENGTH_LONG).show();
                    	startActivity(new Intent(activity, LoginActivity.class));
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        finish();
                    }
                }  
            }, 500);
        }else{
        	startActivity(new Intent(activity, ChooseUserTypeActivity.class));
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
        }
    }  
    /**
     * 登录方法
     */
	private void authLogin(){
        // 自动登录
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("username", loginUser.getUsername());
		paramsMap.put("password", loginUser.getPassword());
		// Connectivity is checked again here; if it is offline, only a toast is shown and the
		// splash stays open.
		if(ConnectionUtils.isConnected()){
			new LoginTask(activity){
		    	@Override
				protected void onException(ErrorCode errorCode) {
					super.onException(errorCode);
		            // Only a non-null error code leads back to the login screen.
		            if (errorCode != null) {
    					startActivity(new Intent(activity, LoginActivity.class));
    					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        finish();
                    }
			}
		    	
		    	@Override
				protected boolean isShowProgressDialog() {
					// Returning false hides the progress dialog, so the splash stays visible
					// during auto-login.
					return false;
				} 
		    	
		        @Override
		        protected void onSucceed(TaskResult<User> taskResult) {
				Toast.makeText(activity, activity.getString(R.string.login_suc), Toast.LENGTH_LONG).show();
				startActivity(new Intent(activity, ChooseUserTypeActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				// 记录用户类型
				SharedPreferencesUtil.saveUserType(activity, "");
                finish();
                super.onSucceed(taskResult);
            }
		}.execute(paramsMap);
        }else{
			Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
		}
		}
	@Override
	protected void onDestroy() {
		// Removes the entry pushed in onCreate, keeping ActivitiesManager in step with the
		// activity lifecycle.
		ActivitiesManager.getActivityManager().popActivity(activity);
		super.onDestroy();
	}
}
