/*
 * Cache DAO for BookDtl rows, keyed by the same content_id as Book. insert replaces a row by
 * deleting the given id and then creating the new detail with a fresh cache time. delete removes a
 * row by id. Both methods log their outcome and swallow SQLException without reporting it to the
 * caller.
 */
package com.nordemex.knsh.knshebook.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.nordemex.knsh.knshebook.model.BookDtl;

import java.sql.SQLException;
import java.util.Date;

public class BookDtlCacheDao extends BaseDao<BookDtl, String> {
    private static final String TAG = BookDtlCacheDao.class.getSimpleName();

    public BookDtlCacheDao(Context context) {
        super(context, BookDtl.class);
    }

    /***
     * @Description:新增Table_BookDtl 若已有書本資訊則會先刪除原有資料重新新增 避免資料重複
     * @param contentId:書籍流水號
     * @param bookDtl:書籍資料詳細細資訊
     */
    public void insert(String contentId, BookDtl bookDtl) {
        Log.d(TAG, "新增Table_BookDtl...");
        try {
            // The delete comes first so the create does not hit a duplicate key. This holds only
            // when contentId matches bookDtl.content_id, since create takes the key from the
            // object.
            getDao().deleteById(contentId);//先砍資料,再新增
            // A null bookDtl turns the call into a plain delete, which is still logged as a
            // success.
            if (bookDtl != null) {
                //將快取時間存入資料庫
                bookDtl.setCacheTime(new Date());
                // The delete has already been applied, so a failing create leaves no row for this
                // id.
                getDao().create(bookDtl);
            }
            Log.d(TAG, "新增Table_BookDtl成功");
        } catch (SQLException e) {
            Log.d(TAG, "新增Table_BookDtl失敗");
            e.printStackTrace();
        }
    }

    public void delete(String contentId) {
        Log.d(TAG, "刪除Table_BookDtl...");
        try {
            // An absent id deletes nothing and still logs success.
            getDao().deleteById(contentId);
            Log.d(TAG, "刪除Table_BookDtl成功");
        } catch (SQLException e) {
            Log.d(TAG, "刪除Table_BookDtl失敗");
            e.printStackTrace();
        }

    }
}
