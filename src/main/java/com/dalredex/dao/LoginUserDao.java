/*
 * Keeps at most one saved login row in the shared xUtils database. insertUser empties the table
 * before saving, getLoginUser returns the first row or an empty LoginUser, and deletePassword
 * saves the row back with a blank password and session key.
 */
package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.LoginUser;
import com.dalredex.utils.LogUtil;

public class LoginUserDao {
	private String TAG = LoginUserDao.class.getSimpleName();
	public static LoginUserDao instance;
	private static DbUtils db;

	public static LoginUserDao getInstance() {
		if (null == instance) {
			// The db handle is fetched only here, so instance methods depend on getInstance having
			// been called.
			db = DbHelper.getDb();
			instance = new LoginUserDao();
		}
		return instance;
	}

	/**
	 * 在本地登陆数据库中插入登陆用户名和密码的信息
	 */
	public void insertUser(LoginUser loginUser) {
		deleteLoginUser();
		try {
			db.save(loginUser);
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	public void deletePassword() {
		try {
			LoginUser loginUser = getLoginUser();
			// Keeps the other fields of the row and blanks only these two before saving it back.
			loginUser.setPassword("");
			loginUser.setSessionKey("");
			deleteLoginUser();
			insertUser(loginUser);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 获取登陆用户名和密码
	 */
	public LoginUser getLoginUser() {
		LoginUser loginUser = null;
		try {
			Selector selector = Selector.from(LoginUser.class);
			loginUser = db.findFirst(selector);
			if (loginUser == null) {
				loginUser = new LoginUser();
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			loginUser = new LoginUser();
		}
		return loginUser;
	}

	public void deleteLoginUser() {
		try {
			db.execNonQuery("delete from " + LoginUser.class.getName().replace(".", "_"));
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}
}
