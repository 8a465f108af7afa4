/*
 * Stores saved login sessions in the "account" table of the database opened by AccountDbHelper,
 * one row per phone value, and maps rows to and from SessionInfo. The stored name is encrypted
 * with the shared key and the row's time as text, and the "fullName" column serves as a flag whose
 * value "2" marks the name as encrypted. insert updates the row whose phone matches exactly,
 * removes rows that differ from it only in letter case, and otherwise adds a row, while
 * getAccounts reads every row back. Each public method opens the writable database and closes it
 * when done, except delete(userId, false).
 */
package com.xy.common.xysdk.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xy.common.xysdk.SessionInfo;
import com.xy.common.xysdk.util.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    private AccountDbHelper dbHelper;
    /**
     * Same key is used to encrypt in insert and to decrypt in both read paths, so changing it
     * leaves names already stored unreadable.
     */
    private String key = "YOUR_ACCOUNT_KEY_PLACEHOLDER_32C";
    /**
     * Phone of the row that insert matched exactly; it is reset at the start of each insert and
     * decides between update and insert.
     */
    private String lastPhone;

    public AccountDao(Context context) {
        // 创建DatabaseHelper对象
        dbHelper = new AccountDbHelper(context);
    }

    /**
     * Returns an empty list if opening or querying fails. Rows are added at index 0, so the list
     * is in reverse query order.
     */
    public List<SessionInfo> getAccounts() {
        List<SessionInfo> accountTempArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            //得到一个可写的数据库
            db = dbHelper.getWritableDatabase();
            //参数1 是表名
            //参数2 是要想显示的列
            //参数3 和 参数4 是where 子句
            cursor = db.query(("account"), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                SessionInfo info = new SessionInfo();
                // Column mapping mirrors insert: phone feeds userId, uid feeds mobile, token feeds
                // code and autoToken feeds sessionId.
                info.setUserId(cursor.getString(cursor.getColumnIndex("phone")));
                info.setTime(Long.valueOf(cursor.getLong(cursor.getColumnIndex("time"))));
                info.setMobile(cursor.getString(cursor.getColumnIndex("uid")));
                info.setCode(cursor.getString(cursor.getColumnIndex("token")));
                info.setType(cursor.getString(cursor.getColumnIndex("type")));
                // An empty flag is read as "1", so only rows flagged "2" have their name
                // decrypted.
                if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fullName")))) {
                    info.setEnabled("1");
                } else {
                    info.setEnabled(cursor.getString(cursor.getColumnIndex("fullName")));
                }
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (info.getEnabled().equals("2")) {
                    // Decryption uses the row's time as text (time 12345 gives "12345"), the same
                    // string insert encrypted with, so the name and time must always be written
                    // together.
                    info.setUserName(CryptoUtils.decrypt(name, key, "" + info.getTime()));
                } else {
                    info.setUserName(name);
                }
                // The flag is reset to "1" once the name is resolved, so every returned object
                // carries "1", and passing it back to insert makes its name be written again.
                info.setEnabled("1");
                info.setSessionId(cursor.getString(cursor.getColumnIndex("autoToken")));
                accountTempArrayList.add(0, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return accountTempArrayList;
    }

    /**
     * 给定userId删除某数据
     *
     * @param userId
     */
    public int delete(String userId) {
        // Closes the database after deleting and returns the number of removed rows, or 0 if the
        // delete fails.
        return delete(userId, true);
    }

    /**
     * 增加account
     *
     * @param sessionInfo
     */
    public void insert(SessionInfo sessionInfo) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            // Cleared first so a match left from an earlier call cannot turn this insert into an
            // update.
            lastPhone = null;
            String storedName = null;
            sqLiteDatabase = dbHelper.getWritableDatabase();

            String userId = sessionInfo.getUserId();
            cursor = sqLiteDatabase.query("account", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                //判断是否是相同的账号
                if (phone.equals(sessionInfo.getUserId())) {
                    lastPhone = phone;
                    storedName = cursor.getString(cursor.getColumnIndex("name"));
                    if ("2".equals(cursor.getString(cursor.getColumnIndex("fullName")))) {
                        storedName = CryptoUtils.decrypt(storedName, key, "" + cursor.getLong(cursor.getColumnIndex("time")));
                    }
                    continue;
                }
                // A row whose phone differs only by letter case is removed, so "Ab" replaces "aB";
                // isClose is false because this loop and the write below still use the same open
                // database.
                if (phone.equalsIgnoreCase(sessionInfo.getUserId())) {
                    delete(phone, false);
                }
            }

            ContentValues values = new ContentValues();
            values.put("phone", sessionInfo.getUserId());
            // The new name is written only when the flag is "1" and the name is non-empty. On an
            // update, any stored name is kept, encrypted again with the new time.
            if (sessionInfo.getEnabled().equals("1") && !TextUtils.isEmpty(sessionInfo.getUserName())) {
                values.put("name", CryptoUtils.encrypt(sessionInfo.getUserName(), key, "" + sessionInfo.getTime()));
            } else if (!TextUtils.isEmpty(storedName)) {
                values.put("name", CryptoUtils.encrypt(storedName, key, "" + sessionInfo.getTime()));
            }

            values.put("time", sessionInfo.getTime());
            values.put("uid", sessionInfo.getMobile());
            values.put("token", sessionInfo.getCode());
            values.put("type", sessionInfo.getType());
            // Each written row is flagged "2", marking its name, if any, as encrypted.
            values.put("fullName", "2");
            values.put("autoToken", sessionInfo.getSessionId());
            // The update targets the exact stored phone; with no exact match a new row is added.
            if (!TextUtils.isEmpty(lastPhone)) {
                sqLiteDatabase.update("account", values, "phone=?", new String[]{lastPhone});
            } else {
                sqLiteDatabase.insert("account", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (sqLiteDatabase != null) sqLiteDatabase.close();
        }
    }

    /**
     * 给定userId删除某数据
     *
     * @param userId
     */
    public int delete(String userId, boolean isClose) {
        // Stays 0 when opening the database or deleting throws.
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            count = db.delete(
                    "account",
                    "phone=?",                   //传入的userId参数
                    new String[]{"" + userId});

            // Callers that keep using the database afterwards, such as insert, pass false.
            if (isClose)
                db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;

    }

}
