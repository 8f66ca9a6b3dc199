/*
 * DAO for UserRecord save entries. It lists records by book, adds a new record, updates the update
 * time or the status of one record by id, and deletes by id. Each write sets a new cacheTime
 * first. Every method catches SQLException and logs it. On failure the methods that return a value
 * give null, and the void methods give no sign of failure.
 */
package com.nordemex.knsh.knshebook.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.nordemex.knsh.knshebook.model.UserRecord;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class UserRecordDao extends BaseDao<UserRecord, String> {
    private static final String TAG = UserRecordDao.class.getSimpleName();

    public UserRecordDao(Context context) {
        super(context, UserRecord.class);
    }

    /**
     * 根據bookId取得存檔資訊
     *
     * @param book_id
     */
    public List<UserRecord> GetRecordList(String book_id) {
        Log.d(TAG, "根據bookId取得存檔資訊...");
        try {
            // The column name must match the book_id column in UserRecord. An empty result gives
            // an empty list, while an SQL error gives null, so callers must handle both.
            List<UserRecord> lst_userRecord = getDao().queryForEq("book_id", book_id);
            Log.d(TAG, "取得存檔資訊成功");
            return lst_userRecord;
        } catch (SQLException throwables) {
            Log.d(TAG, "取得存檔資訊失敗");
            throwables.printStackTrace();
        }
        return null;
    }

    /**
     * 新增存檔資料
     *
     * @param id
     * @param userRecord
     */
    public void addRecord(String id, UserRecord userRecord) {
        Log.d(TAG, "新增存檔資訊...");
        try {
            // There is no delete before the create, unlike the book caches. The key comes from
            // userRecord.id rather than the id argument, so an existing id makes the insert fail,
            // and that failure is only logged. A null record is skipped but still logged as a
            // success.
            if (userRecord != null) {
                //將快取時間存入資料庫
                userRecord.setCacheTime(new Date());
                getDao().create(userRecord);
            }
            Log.d(TAG, "新增存檔資訊成功");
        } catch (SQLException e) {
            Log.d(TAG, "新增存檔資訊失敗");
            e.printStackTrace();
        }

    }

    /**
     * 存檔更新時間
     *
     * @param id
     * @param update_time
     */
    public UserRecord updateRecord(String id, String update_time) {
        Log.d(TAG, "更新存檔資訊...");
        UserRecord userRecord = null;
        try {
            // queryForId returns null for an unknown id, and then so does this.
            userRecord = getDao().queryForId(id);
            if (userRecord == null) {
                return null;
            }
            // The cache time is set before the write so that the stored row shows when it was last
            // changed through this DAO.
            userRecord.setCacheTime(new Date());
            userRecord.update_time = update_time;
            // update writes every column of the object, so any other field changed on this
            // instance is saved as well.
            getDao().update(userRecord);
            Log.d(TAG, "更新存檔資訊成功");
            return userRecord;
        } catch (SQLException e) {
            Log.d(TAG, "更新存檔資訊失敗");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存檔狀態
     *
     * @param id
     * @param save_staus
     * @param update_time
     */
    public UserRecord updateRecordStatus(String id, String save_staus, String update_time) {
        Log.d(TAG, "更新存檔狀態...");
        UserRecord userRecord = null;
        try {
            // queryForId returns null for an unknown id, and then so does this.
            userRecord = getDao().queryForId(id);
            if (userRecord == null) {
                return null;
            }
            // Sets cacheTime, the status and the update time, then writes them all in a single
            // update.
            userRecord.setCacheTime(new Date());
            userRecord.save_staus = save_staus;
            userRecord.update_time = update_time;
            getDao().update(userRecord);
            Log.d(TAG, "更新存檔狀態成功");
            return userRecord;
        } catch (SQLException e) {
            Log.d(TAG, "更新存檔狀態失敗");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 刪除存檔資料
     */
    public UserRecord deleteRecord(String id) {
        Log.d(TAG, "刪除存檔資訊...");
        UserRecord userRecord = null;
        try {
            // The row is read before it is deleted so the removed data can be returned. For an
            // unknown id this is null, and the delete that follows removes nothing.
            userRecord = getDao().queryForId(id);
            getDao().deleteById(id);
            Log.d(TAG, "刪除存檔資訊成功");
            // The returned object is a copy of the row made before the delete and is no longer
            // backed by the table.
            return userRecord;
        } catch (SQLException throwables) {
            Log.d(TAG, "刪除存檔資訊失敗");
            throwables.printStackTrace();
        }
        return null;
    }

    /**
     * 依ID刪除存檔
     *
     * @param id
     */
    public void delete(String id) {
        Log.d(TAG, "刪除存檔資訊...");
        try {
            // Unlike deleteRecord, this does not read the row first and returns nothing. A missing
            // id still logs success.
            getDao().deleteById(id);
            Log.d(TAG, "刪除存檔資訊成功");
        } catch (SQLException e) {
            Log.d(TAG, "刪除存檔資訊失敗");
            e.printStackTrace();
        }
    }

}
