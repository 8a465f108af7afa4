/*
 * Opens or creates the SQLite file xy_account.db with a single account table; every column is TEXT
 * except the INTEGER time, and there is no key, so rows can repeat.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号库，表 account 的列与 AccountDao 的读写一致
 * （phone 存 userId，uid 存手机号，token 存 code，fullName 存用户名加密标记）。
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context) {
        // Raising this version makes SQLiteOpenHelper call onUpgrade on existing files.
        super(context, "xy_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS account (phone TEXT, name TEXT, time INTEGER, uid TEXT, token TEXT,"
                + " type TEXT, fullName TEXT, autoToken TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves an existing table as it is, so an upgrade adds no columns to old
        // files.
        onCreate(db);
    }
}
