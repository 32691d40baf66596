package com.quanonor.bsuw.util.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：按类别（如 "phone"）存在本地数据库里，新的在前
 */
public class DbDao {

    private static final String TABLE = "history";
    private final SQLiteOpenHelper helper;
    private final String kind;

    public DbDao(Context context, String kind) {
        this.kind = kind;
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "search_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean hasData(String name) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "kind = ? AND name = ?",
                new String[]{kind, name}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public void insertData(String name) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("name", name);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * @param name 只返回包含它的记录（空串返回全部）
     */
    public List<String> queryData(String name) {
        List<String> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"name"}, "kind = ? AND name LIKE ?",
                new String[]{kind, "%" + name + "%"}, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    public void deleteData() {
        helper.getWritableDatabase().delete(TABLE, "kind = ?", new String[]{kind});
    }
}
