/*
 * Reads and writes ride records in the shared xUtils database, each row carrying in wuid the user
 * it belongs to. Reads and deletes are limited to the logged-in user from UserDao, while
 * insertRideInfo saves the row as given without setting wuid. Errors are logged and swallowed, and
 * getAllRideInfo falls back to an empty list on failure.
 */
package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.RideInfo;
import com.dalredex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RideInfoDao {
    private static DbUtils db;
    public static RideInfoDao instance;
    private static String TAG = RideInfoDao.class.getSimpleName();

    public static RideInfoDao getInstance() {
        try {
            if (null == instance) {
                // The db handle is set only here, so call getInstance before any instance method.
                db = DbHelper.getDb();
                instance = new RideInfoDao();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
        return instance;
    }

    /**
     * 插入路程信息
     *
     * @param rideInfo
     */
    public void insertRideInfo(RideInfo rideInfo) {
        try {
            db.save(rideInfo);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public void clearData() {
        try {
            // Removes every ride of the logged-in user. Table name example:
            // com.dalredex.bean.RideInfo becomes com_dalredex_bean_RideInfo.
            String sql = "delete from  " + RideInfo.class.getName().replace(".", "_") + " where  wuid = "
                    + UserDao.getInstance().getLoginUser().getUid();
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public void deleteRideInfo(long rid) {
        try {
            // Matches both the user and rid, so a rid stored under another account is left in
            // place.
            String sql = "delete from  " + RideInfo.class.getName().replace(".", "_") + " where  wuid = "
                    + UserDao.getInstance().getLoginUser().getUid() + " and rid = " + rid;
            db.execNonQuery(sql);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public List<RideInfo> getAllRideInfo() {
        List<RideInfo> rideInfoList;
        try {
            Selector selector = Selector.from(RideInfo.class)
                    .where("wuid ", "=", UserDao.getInstance().getLoginUser().getUid());
            rideInfoList = db.findAll(selector);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            // Any exception while building or running the query yields an empty list instead of
            // propagating.
            rideInfoList = new ArrayList<RideInfo>();
        }
        return rideInfoList;
    }
}
