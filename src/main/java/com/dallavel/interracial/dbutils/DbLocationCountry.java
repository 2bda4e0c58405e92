package com.dallavel.interracial.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dallavel.interracial.model.Country;

import java.util.ArrayList;
import java.util.List;

public class DbLocationCountry {
    private static DbLocationCountry instance = null;

    private class SqlLitesHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "com_dallavel_interracial_location_db";
        private static final int DB_VERSION = 1;

        public SqlLitesHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS country_info (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id INTEGER," +
                    "name text)";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
        }

        private void dropTable(SQLiteDatabase db) {
            String sql = "DROP TABLE IF EXISTS country_info";
            db.execSQL(sql);

        }

    }

    private SqlLitesHelper helper;
    private SQLiteDatabase db;

    public DbLocationCountry(Context context) {
        helper = new SqlLitesHelper(context);
        db = helper.getWritableDatabase();
    }

    public void closeDb() {
        db.close();
        helper.close();
    }

    public static DbLocationCountry getInstance(Context context) {
        if (instance == null)
            instance = new DbLocationCountry(context.getApplicationContext());
        return instance;
    }

    public void emptyCountryInfo() {
        String sql = "delete from country_info";
        db.execSQL(sql);
    }

    public boolean insertCountryListBySql(List<Country> countryList) {
        SQLiteStatement statement = null;
        try {
            String sql = "insert into country_info (id,name) values(?,?)";
            statement = db.compileStatement(sql);

            db.beginTransaction();
            for (Country item : countryList) {
                statement.bindLong(1, item.id);
                statement.bindString(2, item.name);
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

    public List<Country> selectCountryInfo() {

        List<Country> list = new ArrayList<Country>();
        Cursor cursor = null;
        try {
            String sql = "select * from country_info";
            cursor = db.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {

                Country item = new Country();
                item.id = cursor.getInt(1);
                item.name = cursor.getString(2);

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
