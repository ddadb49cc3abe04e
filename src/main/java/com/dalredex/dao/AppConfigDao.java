/*
 * Keeps a single application-config row in the xUtils database from DbHelper. insert empties the
 * table and saves a row pinned to acid 1, getAppConfig reads that row back, and updateAppConfig
 * rewrites it in place. Failures are logged, not thrown.
 */
package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.AppConfig;
import com.dalredex.utils.LogUtil;

public class AppConfigDao {
	private static final String TAG = AppConfig.class.getSimpleName();
	private static DbUtils db = DbHelper.getDb();

	//插入应用程序配置
	public static void insert(AppConfig appConfig) {
		// Pinning acid to 1 lets getAppConfig find the row with acid = 1, and the table is emptied
		// first so the saved row stands alone.
		appConfig.setAcid(1);
		deleteAppConfig();
		try {
			db.save(appConfig);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	public static void updateAppConfig(AppConfig appConfig) {
		try {
			db.update(appConfig);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}

	}
	//获取应用程序配置
	public static AppConfig getAppConfig() {
		// Never returns null: a missing row and a failed query both yield a fresh AppConfig.
		AppConfig appConfig = null;
		try {
			Selector selector = Selector.from(AppConfig.class).where("acid", " = ", "1");
			appConfig = db.findFirst(selector);
			if (appConfig != null) {
				LogUtil.e(TAG, String.format("getAppConfig %s ", appConfig));
			} else {
				appConfig = new AppConfig();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "line 44 - " + e.toString());
			appConfig = new AppConfig();
		}
		return appConfig;
	}

	public static void deleteAppConfig() {
		try {
			// xUtils table name, e.g. com.dalredex.bean.AppConfig becomes com_dalredex_bean_AppConfig.
			db.execNonQuery("delete from " + AppConfig.class.getName().replace(".", "_"));
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}
}
