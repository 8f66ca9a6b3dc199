/*
 * ORMLite table class for one cached book row, keyed by content_id. Each public field maps to a
 * column. cacheTime is private, and the only way to set it is setCacheTime, which stores the time
 * as formatted text rather than as a date type. BookCacheDao sets it just before it creates the
 * row.
 */
package com.nordemex.knsh.knshebook.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//圖書資訊 cache設計
@DatabaseTable(tableName = "Book")
public class Book {

    //圖書ID(流水號)
    @DatabaseField(columnName = "content_id", dataType = DataType.STRING, id = true)
    public String content_id;

    //圖書類別ID
    @DatabaseField(columnName = "code_categroy", dataType = DataType.STRING)
    public String code_categroy;

    //圖書名稱
    @DatabaseField(columnName = "title", dataType = DataType.STRING)
    public String title;

    //圖書版本
    @DatabaseField(columnName = "version_code", dataType = DataType.STRING)
    public String version_code;

    //圖書檔名
    @DatabaseField(columnName = "file_name", dataType = DataType.STRING)
    public String file_name;

    //圖書檔案大小
    @DatabaseField(columnName = "file_size", dataType = DataType.INTEGER)
    public int file_size;

    //圖書封面圖
    @DatabaseField(columnName = "img_url", dataType = DataType.STRING)
    public String img_url;

    //快取日期
    @DatabaseField(columnName = "cacheTime", dataType = DataType.STRING)
    private String cacheTime;

    /**
     * Takes a Date and stores it as text in yyyy/MM/dd HH:mm:ss form, because the column is
     * declared as a string.
     */
    public void setCacheTime(Date cacheTime) {
        // A new formatter is built on each call, so no formatter state is shared between threads.
        // The pattern uses slashes, while UserRecord uses dashes, so the two tables store times
        // differently.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        this.cacheTime = simpleDateFormat.format(cacheTime);
    }
}
