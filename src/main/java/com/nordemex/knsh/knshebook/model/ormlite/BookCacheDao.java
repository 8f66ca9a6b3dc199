/*
 * Cache DAO for Book rows, built on BaseDao with a String key. insert replaces a row by deleting
 * the given id and then creating the new book with a fresh cache time. delete removes a row by id.
 * Both methods log their outcome and swallow SQLException, so callers get no signal of failure.
 */
package com.nordemex.knsh.knshebook.model.ormlite;

import android.content.Context;
import android.util.Log;

import com.nordemex.knsh.knshebook.model.Book;

import java.sql.SQLException;
import java.util.Date;

public class BookCacheDao extends BaseDao<Book, String> {
    private static final String TAG = BookCacheDao.class.getSimpleName();

    public BookCacheDao(Context context) {
        super(context, Book.class);
    }

    /***
     * @Description:新增Table_Book 若已有書本資訊則會先刪除原有資料重新新增 避免資料重複
     * @param contentId:書籍流水號
     * @param book:書籍資料
     */
    public void insert(String contentId, Book book) {
        Log.d(TAG, "新增Table_Book...");
        try {
            // The delete runs first so that the create cannot collide on the primary key. This
            // only works when contentId equals book.content_id, because create uses the book's own
            // field.
            getDao().deleteById(contentId);//先砍資料,再新增
            // With a null book the call simply deletes the cached row, yet it still logs success.
            if (book != null) {
                //將快取時間存入資料庫
                book.setCacheTime(new Date());
                // Two separate statements are run, so if this create fails, the old row is already
                // gone.
                getDao().create(book);
            }
            Log.d(TAG, "新增Table_Book成功");
        } catch (SQLException e) {
            Log.d(TAG, "新增Table_Book失敗");
            e.printStackTrace();
        }
    }

    public void delete(String contentId) {
        Log.d(TAG, "刪除Table_Book...");
        try {
            // Deleting an id that is not present removes nothing and is still logged as success.
            getDao().deleteById(contentId);
            Log.d(TAG, "刪除Table_Book成功");
        } catch (SQLException e) {
            Log.d(TAG, "刪除Table_Book失敗");
            e.printStackTrace();
        }
    }
}
