package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.User;
import com.dalredex.utils.LogUtil;

/**
 * Keeps at most one User row: insertUser deletes every row before saving.
 */
public class UserDao {
    private static DbUtils db;

    public static UserDao instance;

    public static UserDao getInstance() {

        if (UserDao.instance == null) {
            UserDao.db = DbHelper.getDb();
            UserDao.instance = new UserDao();
        }

        return UserDao.instance;
    }

    public void insertUser(User user) {
        //之前的用户信息清空，保证只存储一个登陆帐号信息
        deleteLoginUser();
        try {
            db.save(user);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Sets the current column on the row whose uid is the login user's.
     */
    public void updateCurrent(int type) {
        String sql = "UPDATE " + User.class.getName().replace(".", "_")
                + " SET  current  = " + type
                + "  WHERE  uid = "
                + UserDao.getInstance().getLoginUser()
                .getUid();
        try {
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Never returns null. If no row exists or the query fails, an empty new User is returned, and
     * callers read its uid.
     */
    public User getLoginUser() {
        User user;
        try {
            Selector selector = Selector.from(User.class);
            user = db.findFirst(selector);
            if (user != null) {
                return user;
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        user = new User();

        return user;
    }

    /**
     * Removes all User rows, not only the login user's.
     */
    public void deleteLoginUser() {
        String sql = "delete from " + User.class.getName().replace(".", "_");

        try {
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }
}
