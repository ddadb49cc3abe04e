/*
 * Stores Route rows holding a per-route newMessage count in the shared xUtils database. Rows are
 * saved as given, and the count update, clearData and the read are limited to the logged-in user's
 * wuid from UserDao. Exceptions are logged, not thrown, and the read returns an empty list on
 * failure.
 */
package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.Route;
import com.dalredex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RouteDao {
    private static DbUtils db;
    public static RouteDao instance;
    private static String TAG = RouteDao.class.getSimpleName();

    public static RouteDao getInstance() {
        try {
            if (null == instance) {
                // db is assigned only on first creation, so instance methods need getInstance
                // first.
                db = DbHelper.getDb();
                instance = new RouteDao();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        return instance;
    }

    public void insertRouteReadCount(Route route) {
        try {
            db.save(route);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public void updateRouteReadCount(int count, int rid) {
        try {
            // Overwrites the stored count with the value passed in: count 3 for rid 7 sets
            // newMessage to 3 on the user's rid-7 row. No matching row means no change and no
            // error.
            db.execNonQuery("UPDATE " + Route.class.getName().replace(".", "_") + " SET " + " newMessage  = " + count + " " +
                    " WHERE " + " wuid = " + UserDao.getInstance().getLoginUser().getUid() + " " +
                    "and rid = " + rid);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public void clearData() {
        try {
            String sql = "delete from  " + Route.class.getName().replace(".", "_") + " where  wuid = "
                    + UserDao.getInstance().getLoginUser().getUid();
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public List<Route> getAllRouteReadCounts() {
        List<Route> routeList;
        try {
            Selector selector = Selector.from(Route.class)
                    .where("wuid ", "=", UserDao.getInstance().getLoginUser().getUid());

            routeList = db.findAll(selector);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            routeList = new ArrayList<Route>();
        }
        return routeList;
    }

}
