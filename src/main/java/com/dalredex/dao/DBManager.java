/*
 * Makes sure a prebuilt SQLite file exists at DATABASE_PATH and opens it. The constructor probes
 * the path read-only and, if that open fails, copies the raw resource R.raw.city there byte for
 * byte. openDatabase then opens or creates the file and getDatabase returns the handle, which is
 * null until openDatabase runs; closeDatabase releases it.
 */
package com.dalredex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DBManager {
	public static final String PACKAGE_NAME = "com.dalredex/databases";
	public static final String DB_NAME = "cicy.s3db";
	public static final String DATABASE_PATH = "/data" + Environment.getDataDirectory() + "/" + DalreDexApplication.getContext().getPackageName() + "/databases/" + DB_NAME;
	private static final String TAG = DBManager.class.getSimpleName();

	private Context context;
	private SQLiteDatabase database;
	private final int BUFFER_SIZE = 1024;
	private File file = null;
 
	public DBManager(Context context) {
		this.context = context;
		// The copy runs only when the probe fails, so an existing file is not overwritten here.
		if (!isDatabasesExists()) {
			copyDatabase();
		}
	}

	/**
	 * return true has database else false
	 *
	 * @return
	 */
	private boolean isDatabasesExists() {
		SQLiteDatabase database = null;
		try {
			// Any failure to open, such as a missing file, counts as absent and triggers the copy.
			database = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
			if (database != null) {
				database.close();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "unable to copy database from raw due to: " + ex);
			return false;
		}
		return (database == null ? false : true);
	}

	/**
	 * copy database from raw folder
	 */
	private void copyDatabase() {
		InputStream in = null;
		FileOutputStream fo = null;
		try {
			File file = new File(DATABASE_PATH);
			in = DalreDexApplication.getContext().getResources().openRawResource(R.raw.city);
			if (!file.exists()) {
				// Creates the databases directory first, since FileOutputStream does not create
				// parent folders.
				file.getParentFile().mkdirs();
			}

			fo = new FileOutputStream(file);
			IOUtils.copy(in, fo);
		} catch (IOException e) {
			LogUtil.e(TAG, "Cannot copy seed_data database from apk to system database location due to " + e);
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Cannot close R.raw.seed_data input stream due to " + e);
				}
			}
			if (null != fo) {
				try {
					fo.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "Cannot close databases seed_data file output stream due to " + e);
				}
			}
		}
	}

	public void openDatabase() {
		this.database = this.openDatabase(DATABASE_PATH);
	}

	/**
	 * 获取数据库实例
	 * @return 数据库实例
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			// The handle goes into the field as well as being returned; on failure this returns
			// null and the field keeps its old value.
			this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			database = this.database;
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		if (this.database != null) {
			this.database.close();
		}
	}
}
