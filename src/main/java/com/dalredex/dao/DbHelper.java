/*
 * Builds the shared xUtils DbUtils for dalredex.db at schema version 11, which AppConfigDao,
 * LoginUserDao, RideInfoDao and RouteDao all use. When an older version is opened, the upgrade
 * listener adds the current column to the User table and the workday and offlinepay columns to the
 * RideInfo table.
 */
package com.dalredex.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.utils.LogUtil;

public class DbHelper {

	public static DbUtils db;

	public static DbUtils getDb() {
		// Created on first use; later calls return the same object.
		if (db == null) {
			DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(DalreDexApplication.getContext());
			daoConfig.setDbName("dalredex.db");
			daoConfig.setDbVersion(11);
			// The listener ignores oldVersion and newVersion, so every upgrade runs all three
			// ALTER statements.
			daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
					// Each ALTER has its own try. If one fails, for example because the column
					// already exists, the ones after it still run.
					String tableName = User.class.getName().replace(".", "_");
					String ddl = "ALTER TABLE " + tableName + " ADD COLUMN current INTEGER";
					try {
						sqLiteDatabase.execSQL(ddl);
					} catch (Exception e) {
						LogUtil.e("DbHelper", e.toString());
					}

					ddl = "ALTER TABLE " + RideInfo.class.getName().replace(".", "_") + " ADD COLUMN workday BOOLEAN";
					try {
						sqLiteDatabase.execSQL(ddl);
					} catch (Exception e) {
						LogUtil.e("DbHelper", e.toString());
					}

					ddl = "ALTER TABLE " + RideInfo.class.getName().replace(".", "_") + " ADD COLUMN offlinepay BOOLEAN";
					try {
						sqLiteDatabase.execSQL(ddl);
					} catch (Exception e) {
						LogUtil.e("DbHelper", e.toString());
					}
				}
			});
			db = DbUtils.create(daoConfig);
			db.configAllowTransaction(true);
		}
		return db;
	}

}
