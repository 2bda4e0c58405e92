package com.dallavel.interracial.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dallavel.interracial.model.State;

import java.util.ArrayList;
import java.util.List;

public class DbLocationState {
    private static DbLocationState instance = null;

    private class SqlLitesHelper extends SQLiteOpenHelper {

        // A file of its own: the country helper creates only its own table in its file.
        private static final String DB_NAME = "com_dallavel_interracial_location_state_db";
        private static final int DB_VERSION = 1;

        public SqlLitesHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS state_info (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id text," +
                    "name text," +
                    "country_id text)";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
        }

        private void dropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS state_info";
            db.execSQL(sql);

        }

    }

    private SqlLitesHelper helper;
    private SQLiteDatabase db;

    public DbLocationState(Context context) {
        helper = new SqlLitesHelper(context);
        db = helper.getWritableDatabase();
    }

    public void closeDb() {
        db.close();
        helper.close();
    }

    public static DbLocationState getInstance(Context context) {
        if (instance == null)
            instance = new DbLocationState(context.getApplicationContext());
        return instance;
    }

    public void emptyStateInfo() {
        String sql = "delete from state_info";
        db.execSQL(sql);
    }

    public boolean insertStateListBySql(List<State> stateList) {
        SQLiteStatement statement = null;
        try {
            String sql = "insert into state_info (id,name,country_id) values(?,?,?)";
            statement = db.compileStatement(sql);

            db.beginTransaction();
            for (State item : stateList) {
                statement.bindString(1, item.id + "");
                statement.bindString(2, item.name);
                statement.bindString(3, item.country_id + "");
                if (statement.executeInsert() < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();

            return true;

        } catch (Exception exception) {
            return false;
        } finally {
            try {
                if (db != null)
                    db.endTransaction();
                if (statement != null)
                    statement.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public List<State> selectStateInfoByCountry(String country_id) {

        List<State> list = new ArrayList<State>();
        Cursor cursor = null;
        try {
            String sql = "select * from state_info where (country_id = ?)";
            cursor = db.rawQuery(sql, new String[]{country_id});
            while (cursor.moveToNext()) {

                State item = new State();
                item.id = cursor.getInt(1);
                item.name = cursor.getString(2);
                item.country_id = cursor.getInt(3);

                list.add(item);
            }
        } catch (Exception exception) {
            // return the rows read so far
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }
}
