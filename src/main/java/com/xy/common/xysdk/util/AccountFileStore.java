/*
 * Keeps a list of logged-in accounts in one encrypted file on shared external storage, with the
 * newest entry first. saveAccount puts the new credentials in static fields and asks for write
 * permission. On the requester's onError path it runs createDataFolder and then saveAccountToFile,
 * which decrypts the old list, drops entries with the same account, puts the new record first and
 * writes the list back encrypted and URL-encoded. shareAccountJson and deleteDuplicateAccount go
 * through the same permission step to read the list or to remove one account from it. The static
 * fields and shareCallback are shared by all calls, so the values from the most recent call win.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.xy.common.xysdk.Interface.LoadCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储账号信息
 */
public class AccountFileStore {

    /**
     * Credentials from the latest saveAccount call; saveAccountToFile writes them as the new
     * record, and filterAccounts compares stored entries against account.
     */
    private static String uid;
    private static String token;
    private static String account;
    private static String loginType;


    /**
     * Set by deleteDuplicateAccount and read later by deleteAccountData, which may run only after
     * a permission callback.
     */
    private static String accountToDelete;


    /**
     * Rewrites the whole data file. An existing list is decrypted by readFile and loses any entry
     * for the current account; a missing file is created empty. The new record then goes first and
     * the older entries follow in their stored order, so a stored list [B, A] saved with account A
     * becomes [A(new), B].
     */
    private static void saveAccountToFile() { // 保存uid,token到data
        File f = new File(getDataFilePath());
        JSONObject dotObj = new JSONObject();
        FileOutputStream out = null;
        try {
            try {
                JSONArray loginDataArray;
                if (f.exists()) { // data已存在
                    String originData = readFile(f); // 先读取原有账号信息
                    // An empty result from readFile starts a fresh list; this covers an empty file
                    // and one that readFile has just cleared.
                    if (TextUtils.isEmpty(originData)) {
                        loginDataArray = new JSONArray();
                    } else {
                        loginDataArray = filterAccounts(originData); // 剔除自己账号
                    }
                } else { // 创建data
                    f.createNewFile();
                    loginDataArray = new JSONArray();
                }
                dotObj.put("account", account);
                dotObj.put("uid", uid);
                dotObj.put("token", token);
                // loginTime is the moment of saving, in epoch milliseconds.
                dotObj.put("loginTime", System.currentTimeMillis());
                dotObj.put("type", loginType);
                String json;
                // Building a new array puts the new record at index 0, ahead of every retained
                // entry.
                if (loginDataArray.length() > 0) {
                    JSONArray dotArray = new JSONArray();
                    dotArray.put(dotObj);
                    for (int i = 0; i < loginDataArray.length(); i++) {
                        dotArray.put(loginDataArray.optJSONObject(i));
                    }
                    json = dotArray.toString();
                } else {
                    loginDataArray.put(dotObj);
                    json = loginDataArray.toString();
                }
                // If encryption throws, finalStoreStr stays empty, yet the file is still opened
                // and truncated, so it ends up empty.
                String finalStoreStr = "";
                try {
                    // The JSON is encrypted with CryptoUtils and then URL-encoded, so the stored
                    // text has no line breaks; readFile joins lines without separators and
                    // reverses both steps.
                    finalStoreStr = URLEncoder.encode(CryptoUtils.encrypt(json, StringUtils.AES_KEY, "265463458"), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // FileOutputStream opened without append truncates the file, so it holds only this
                // latest list.
                out = new FileOutputStream(f);
                out.write(finalStoreStr.getBytes());//将String字符串以字节流的形式写入到输出流中
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debug("creatFile 创建文件失败" + e.getMessage());
            }
        } finally {
            // The stream is closed here whether or not writing failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Does nothing unless uid, token and account are all non-empty; loginType may be empty. It
     * makes sure the folder exists and then saves, and if the folder cannot be created the account
     * is not saved.
     */
    private static void createDataFolder() {
        try {
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
                LogUtils.debug("createFolder: 存储数据为空");
                return;
            }
            LogUtils.debug("createFolder start");
            File file = new File(getDataFolderPath());
            if (!file.exists()) {
                // mkdir creates the folder when its parent exists. isDir is read right after it,
                // so a folder made here still counts as success when mkdirs then returns false
                // because the folder already exists.
                file.mkdir();
                boolean isDir = file.isDirectory();
                boolean result = file.mkdirs();
                if (isDir || result) {
                    LogUtils.debug("createFolder 创建文件夹成功:" + file.getPath());
                    saveAccountToFile();
                } else {
                    LogUtils.debug("createFolder 创建文件夹失败");
                }
            } else {
                LogUtils.debug("createFolder 文件夹已存在:" + file.getPath());
                saveAccountToFile();
            }
        } catch (Exception e) {
            LogUtils.debug("createFolder 创建文件夹失败" + e);
        }
    }

    /**
     * Fixed file name inside the folder; every save, read and delete uses this one file.
     */
    private static String getDataFilePath() {
        return (getDataFolderPath() + "/data");
    }

    private static String getDataFolderPath() {
        // This is the root of shared external storage, so writing there needs
        // WRITE_EXTERNAL_STORAGE, which the public methods request.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        return extStorageDirectory + "/axyDataFolder";
    }

    //保存账号文件 file
    public static void saveAccount(final Activity activity, String newUid, String newToken, String newAccount, String type, final LoadCallback callback) {
        // The fields are set before any permission check because createDataFolder and
        // saveAccountToFile read them later, possibly from the permission callback.
        uid = newUid;
        token = newToken;
        account = newAccount;
        loginType = type;
        // When the permission request is switched off, nothing is written and the caller still
        // receives onError(null).
        if (!XYSdkPresenter.isRequestWriteStoragePermission) {
            LogUtils.debug("saveAccount 权限申请被关闭");
            callback.onError(null);
            return;
        }
        LogUtils.debug("xyloginthemeActivity  request 333");
        // Request code 4105 marks this request. Only the requester's onError branch creates the
        // folder and writes the file, while onLoaded just records the request time. Both branches
        // end in callback.onError(null), so the caller is told the same way whether or not the
        // file was written.
        PermissionRequester.getInstance().request(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                4105,
                new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String varStr) {
                        LogUtils.debug("创建文件未授予权限: 正在申请");
                        PreferenceUtils.setPermissionsWriteTime(activity);
                        callback.onError(null);
                    }

                    @Override
                    public void onError(String error) {
                        createDataFolder();
                        PreferenceUtils.setPermissionsWriteTime(activity);
                        callback.onError(null);
                    }
                });
    }


    /**
     * Removes every entry whose account equals the current account, walking from the end so that a
     * removal does not shift entries not yet visited. If an entry is not an object or has no
     * account value, the text is parsed again and returned with nothing removed. If the text is
     * not a JSON array at all, null is returned.
     */
    private static JSONArray filterAccounts(String originData) {
        JSONArray retainOtherAccLineArray;
        try {
            // 把和当前登录账号一致的过滤掉
            retainOtherAccLineArray = new JSONArray(originData);
            for (int i = retainOtherAccLineArray.length() - 1; i >= 0; i--) {
                JSONObject existObj = retainOtherAccLineArray.getJSONObject(i);
                String accountExist = existObj.getString("account");
                if (accountExist.equals(account)) {
                    retainOtherAccLineArray.remove(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                retainOtherAccLineArray = new JSONArray(originData);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        return retainOtherAccLineArray;
    }

    /**
     * Creates the file if needed and truncates it to zero length, so the next readFile sees an
     * empty file.
     */
    private static void clearFile(File file) {
        FileWriter fw;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file);
            fw.write("");
            fw.flush();
            fw.close();
            LogUtils.debug("getFileContent URLDecoder fail clear" + "File success：");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all lines with no separator, then URL-decodes and decrypts the text. An empty decrypt
     * result clears the file; any other exception during decoding or decrypting also clears it and
     * returns an empty string. A directory path returns an empty string. On FileNotFoundException
     * or IOException the method falls through and returns the raw text read so far, which is empty
     * when the file could not be opened.
     */
    private static String readFile(File file) {
        LogUtils.debug(" 读取文件: readData");
        String fileContent = "";
        if (!file.isDirectory()) {
            LogUtils.debug(" 读取文件: readData 222");
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent += line;
                }
                inputStream.close();
                String decrypted = CryptoUtils.decrypt(URLDecoder.decode(fileContent, "UTF-8"), StringUtils.AES_KEY, "265463458");
                if (TextUtils.isEmpty(decrypted)) { //文件存在，读出来的是空值
                    clearFile(file);
                }
                return decrypted;
            } catch (FileNotFoundException e) {
                LogUtils.debug("getFileContent fail  The File doesn't not exist.");
            } catch (IOException e) {
                LogUtils.debug("getFileContent fail：" + e.getMessage());
            } catch (Exception e) {
                // 解密失败：清空文件并返回空内容
                clearFile(file);
                LogUtils.debug("getFileContent URLDecoder fail：" + e.getMessage());
                return "";
            }
        }
        return fileContent;
    }

    /**
     * Holds the caller of the latest shareAccountJson call; the permission callback reads it, so a
     * later call replaces an earlier one that has not been answered yet.
     */
    private static LoadCallback shareCallback;

    /**
     * Delivers the saved list as decrypted JSON text through the callback's onError once the write
     * permission step is done; the refusal paths use onLoaded(-1, message) instead.
     */
    public static void shareAccountJson(final Activity activity, final LoadCallback callback) {
        LogUtils.debug("shareAccountJson  request start");
        shareCallback = callback;

        // When the permission request is switched off, the caller gets onLoaded(-1) and the file
        // is not read.
        if (!XYSdkPresenter.isRequestWriteStoragePermission) {
            if (shareCallback != null) {
                shareCallback.onLoaded(-1, "权限未获取");
            }
            LogUtils.debug("getAccountJson 权限申请被关闭");
            return;
        }
        LogUtils.debug("shareAccountJson  request 444");
        PermissionRequester.getInstance().request(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                4104,
                new LoadCallback() {
                    @Override
                    public void onLoaded(int code, String varStr) {
                        PreferenceUtils.setPermissionsWriteTime(activity);
                        if (shareCallback != null) {
                            shareCallback.onLoaded(-1, "权限未获取");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // This branch reads the file and hands its decrypted text, or readFile's
                        // fallback text, to onError.
                        PreferenceUtils.setPermissionsWriteTime(activity);
                        if (shareCallback != null) {
                            shareCallback.onError(readSavedAccountJson());
                        }
                    }
                });
        LogUtils.debug(" 读取文件未授予权限: 正在申请");
    }

    /**
     * Returns the decrypted list text of the data file, or an empty string when readFile cannot
     * decode it.
     */
    private static String readSavedAccountJson() {
        File f = new File(getDataFilePath());
        return readFile(f);
    }

    /**
     * Removes every stored entry for accountName. An empty name, or a permission request that is
     * switched off, returns without effect. With both storage permissions already granted the
     * removal runs at once; otherwise it runs only in the requester's onError branch for request
     * code 4112.
     */
    public static void deleteDuplicateAccount(final Activity activity, String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            LogUtils.debug(" delAccount is empty");
            return;
        }
        if (!XYSdkPresenter.isRequestWriteStoragePermission) {
            LogUtils.debug("delAccount 权限申请被关闭");
            return;
        }
        // Stored in a static field because deleteAccountData may run later, from the callback.
        accountToDelete = accountName;
        boolean isRead = PermissionRequester.getInstance().hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE); //读取权限
        boolean isWrite = PermissionRequester.getInstance().hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE); //写权限
        LogUtils.debug(" 删除重复账号 读取文件未授予权限: 正在申请 isRead:" + isRead + "||isWrite:" + isWrite);
        if (isRead && isWrite) {
            deleteAccountData();
        } else {
            LogUtils.debug("xyloginthemeActivity  request 555");
            PermissionRequester.getInstance().request(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    4112,
                    new LoadCallback() {
                        @Override
                        public void onLoaded(int code, String varStr) {
                            PreferenceUtils.setPermissionsWriteTime(activity);
                        }

                        @Override
                        public void onError(String error) {
                            PreferenceUtils.setPermissionsWriteTime(activity);
                            deleteAccountData();
                        }
                    });
        }
    }

    /**
     * A missing file means there is nothing to delete. Otherwise the list is decrypted, matching
     * entries are removed from the end backwards, and the rest is encrypted and written back, so
     * [A, B, A] with A to delete becomes [B]. Empty or non-array text, or an entry with no
     * account, throws a JSONException that is caught, and the file stays as readFile left it.
     */
    private static void deleteAccountData() {
        File f = new File(getDataFilePath());
        if (!f.exists()) {
            LogUtils.debug(" delData: 文件不存在");
            return;
        }
        String originData = readFile(f); //先读取原有账号信息
        String newJsonStr;
        try {
            JSONArray retainOtherAccLineArray = new JSONArray(originData);
            String accountExist;
            for (int i = retainOtherAccLineArray.length() - 1; i >= 0; i--) {
                JSONObject obj = retainOtherAccLineArray.getJSONObject(i);
                accountExist = obj.getString("account");
                if (accountExist.equals(accountToDelete)) {
                    retainOtherAccLineArray.remove(i);
                }
            }
            newJsonStr = retainOtherAccLineArray.toString();
            // If encryption throws, an empty string is written, which empties the file.
            String finalStoreStr = "";
            try {
                finalStoreStr = URLEncoder.encode(CryptoUtils.encrypt(newJsonStr, StringUtils.AES_KEY, "265463458"), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileOutputStream out = new FileOutputStream(f);
            out.write(finalStoreStr.getBytes());
            out.flush();
            out.close();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
