package com.dalredex.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dalredex.bean.UnReadMsgCount;
import com.dalredex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread message counts per login account. Every query is filtered by the wuid column against the
 * uid of the user returned by UserDao.
 */
public class UnReadMsgCountDao {

    private static DbUtils db;

    public static UnReadMsgCountDao instance;

    private static String TAG = UnReadMsgCountDao.class.getSimpleName();

    /**
     * Fetches the shared DbUtils on first use. If DbHelper.getDb throws, the error is logged,
     * instance stays null and null is returned.
     */
    public static UnReadMsgCountDao getInstance() {
        try {
            if (UnReadMsgCountDao.instance == null) {
                db = DbHelper.getDb();
                UnReadMsgCountDao.instance = new UnReadMsgCountDao();
            }
        } catch (Exception e) {
            LogUtil.e(TAG,e.toString());
        }

        return UnReadMsgCountDao.instance;
    }

    /**
     * Deletes the current user's rows first, so only the newly saved row remains for that wuid.
     * Save failures are logged, not thrown.
     */
    public void insertUnReadMsgCount(UnReadMsgCount msgCount) {
        this.clearData();
        try {
            db.save(msgCount);
        } catch (Exception e) {
            LogUtil.e(TAG,e.toString());
        }
    }

    public void updateUnreadCount(String columnName,int value){
        try{
            // The table name comes from the class name, e.g. com.dalredex.bean.UnReadMsgCount becomes
            // com_dalredex_bean_UnReadMsgCount. columnName is inserted into the SQL as given, so it
            // must be a column of that table.
            String sql = "UPDATE " + UnReadMsgCount.class.getName().replace(".", "_")
                    + " SET " + columnName +" = "+value
                    + "  WHERE  wuid = " + UserDao.getInstance().getLoginUser().getUid();

            db.execNonQuery(sql);

        } catch (Exception e) {
            LogUtil.e(TAG,e.toString());
        }
    }


    public void clearData(){

        try{
            String sql = "delete from  " + UnReadMsgCount.class.getName().replace(".", "_")+ " where  wuid = " + UserDao.getInstance().getLoginUser().getUid();
            db.execNonQuery(sql);
        }catch (Exception e){
            LogUtil.e(TAG,e.toString());
        }
    }
    
    /**
     * On any exception this returns an empty list.
     */
    public List<UnReadMsgCount> getAllUnReadMsgCounts(){
        List<UnReadMsgCount> counts;
        try{
            counts = db.findAll(Selector.from(UnReadMsgCount.class).where("wuid ","=",UserDao.getInstance().getLoginUser().getUid()));
        }catch (Exception e){
            LogUtil.e(TAG,e.toString());
            counts = new ArrayList<>();
        }
        return counts;
    }

}
