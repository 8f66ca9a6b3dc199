/*
 * ORMLite table class for a book's cached detail row, keyed by content_id, the same key that Book
 * uses. It holds code and name pairs for degree, grade, year and subject. cacheTime is private and
 * is set only through setCacheTime. BookDtlCacheDao calls that method just before it creates the
 * row.
 */
package com.nordemex.knsh.knshebook.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//圖書控制項資料詳細資訊 cache設計
@DatabaseTable(tableName = "BookDtl")
public class BookDtl {

    //圖書ID(流水號)
    @DatabaseField(columnName = "content_id", dataType = DataType.STRING, id = true)
    public String content_id;

    //年段別代碼
    @DatabaseField(columnName = "code_degree", dataType = DataType.STRING)
    public String code_degree;

    //程度別代碼
    @DatabaseField(columnName = "code_grade", dataType = DataType.STRING)
    public String code_grade;

    //年級別代碼
    @DatabaseField(columnName = "code_year", dataType = DataType.STRING)
    public String code_year;

    //科目別代碼
    @DatabaseField(columnName = "code_subject", dataType = DataType.STRING)
    public String code_subject;

    //程度別
    @DatabaseField(columnName = "grade", dataType = DataType.STRING)
    public String grade;

    //年段別
    @DatabaseField(columnName = "degree", dataType = DataType.STRING)
    public String degree;

    //年級別
    @DatabaseField(columnName = "year", dataType = DataType.STRING)
    public String year;

    //科目別
    @DatabaseField(columnName = "subject", dataType = DataType.STRING)
    public String subject;

    //快取日期
    @DatabaseField(columnName = "cacheTime", dataType = DataType.STRING)
    private String cacheTime;

    /**
     * Stores the given time as a yyyy/MM/dd HH:mm:ss string in the default locale, because the
     * column is text.
     */
    public void setCacheTime(Date cacheTime) {
        // A fresh formatter is made on each call, so no instance is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        this.cacheTime = simpleDateFormat.format(cacheTime);
    }
}
