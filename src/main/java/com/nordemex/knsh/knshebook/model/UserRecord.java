/*
 * ORMLite table class for a user's save record, keyed by a string id. It links a user_id to a
 * book_id and stores the file path, the save name, its status, and the entry and update times, all
 * as strings. cacheTime can only be written through setCacheTime. UserRecordDao calls it on every
 * create and update, so it tracks the last write made through that class.
 */
package com.nordemex.knsh.knshebook.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//使用者存檔資料 cache設計
@DatabaseTable(tableName = "UserRecord")
public class UserRecord {

    //ID 資料PK
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    //使用者帳號
    @DatabaseField(columnName = "user_id", dataType = DataType.STRING)
    public String user_id;

    //圖書ID
    @DatabaseField(columnName = "book_id", dataType = DataType.STRING)
    public String book_id;

    //檔案存檔路徑
    @DatabaseField(columnName = "file_path", dataType = DataType.STRING)
    public String file_path;

    //存檔名稱
    @DatabaseField(columnName = "log_name", dataType = DataType.STRING)
    public String log_name;

    //建立日期/時間
    @DatabaseField(columnName = "entry_time", dataType = DataType.STRING)
    public String entry_time;

    //最後更新日期
    @DatabaseField(columnName = "update_time", dataType = DataType.STRING)
    public String update_time;

    //存檔狀態
    @DatabaseField(columnName = "save_staus", dataType = DataType.STRING)
    public String save_staus;

    //快取日期
    @DatabaseField(columnName = "cacheTime", dataType = DataType.STRING)
    private String cacheTime;

    /**
     * Formats the time as text so it fits the string column.
     */
    public void setCacheTime(Date cacheTime) {
        // This pattern uses dashes, yyyy-MM-dd HH:mm:ss, while Book and BookDtl use slashes.
        // Anything that parses these values across tables must allow for both forms.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.cacheTime = simpleDateFormat.format(cacheTime);
    }
}
