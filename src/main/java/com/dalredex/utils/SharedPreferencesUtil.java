/*
 * Saves and reads the user type, the screen width, the auto-login flag and arbitrary string keys
 * in one private preferences file. Methods that take a Context use it to open the file, while
 * putString and getString use the application context from DalreDexApplication. Writes go through
 * commit(), so the value is stored before the method returns.
 */
package com.dalredex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalredex.app.DalreDexApplication;

/*SharedPreferencesUtil是用来保存一些配置信息的，方便下次直接获取配置信息*/
public class SharedPreferencesUtil {
    private static final String TAG = "SharedPreferencesUtil";
    /**
     * Every method here uses this one preferences file.
     */
    private static final String SharedPreferencesName = "cn.jpush.serverconfig";

    public static void saveUserType(Context context, String usertype) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DalreDexConstants.USER_TYPE, usertype);
        // commit() writes synchronously, so a getUserType call right after this one sees the new
        // value.
        editor.commit();
    }

    public static String getUserType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        // An empty string is returned while no user type has been saved.
        return sp.getString(DalreDexConstants.USER_TYPE, "");
    }

    public static void saveScreenWidth(Context context, int width) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(DalreDexConstants.SCREEN_WIDTH, width);
        editor.commit();
    }

    public static int getScreenWidth(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        // 400 is returned until saveScreenWidth has stored a width.
        return sp.getInt(DalreDexConstants.SCREEN_WIDTH, 400);
    }

    /*判断是应否自动登录*/
    public static boolean getIsIsAutoLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        // When the key is absent this returns true, so auto-login counts as on by default.
        return sp.getBoolean(DalreDexConstants.IS_AUTO_LOGIN, true);
    }

    public static void putString(String key, String value) {
        // The application context stands in for a caller's, so no Context parameter is needed.
        SharedPreferences sp = DalreDexApplication.getContext().getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = DalreDexApplication.getContext().getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        // defaultValue comes back when the key has never been written.
        return sp.getString(key, defaultValue);
    }

}
