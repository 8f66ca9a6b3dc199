/*
 * Generic base for the ORMLite DAOs. The constructor gets the shared SQLiteHelper and asks it for
 * a Dao for the entity class. Subclasses reach that Dao through getDao(). Each CRUD wrapper
 * catches SQLException and returns a fallback instead of throwing: -1 for the count methods, null
 * for getById and an empty list for getAll.
 */
package com.nordemex.knsh.knshebook.model.ormlite;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.nordemex.knsh.knshebook.util.SQLiteHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public abstract class BaseDao<T, ID> {
    private SQLiteHelper helper;
    private Dao<T, ID> dao;

    /**
     * If getDao throws, the exception is printed and dao stays null, so every later call on this
     * object depends on that lookup having worked.
     */
    public BaseDao(Context context, Class<T> clazz) {
        try {
            helper = SQLiteHelper.getInstance(context);
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<T, ID> getDao() {
        return dao;
    }

    /**
     * Returns ORMLite's count of rows created, or -1 on an SQL error.
     */
    public int insert(T t) {
        try {
            return dao.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the number of rows deleted, which is 0 when the id is absent and -1 on error.
     */
    public int deleteById(ID id) {
        try {
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes every column of t by its id. The result is the number of rows updated, 0 when no row
     * has that id, or -1 on error.
     */
    public int update(T t) {
        try {
            return dao.update(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null both for an unknown id and for an SQL error, so a caller cannot tell the two
     * apart.
     */
    public T getById(ID id) {
        try {
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<T> getAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The list returned on failure is immutable, so callers must not add to it.
        return Collections.emptyList();
    }
}
