package com.fendelor.fmapgstdt;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fendelor.fmapgstdt.utils.FileUtil;

import org.osmdroid.config.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 应用入口：共享的 Volley 请求队列和当前登录用户
 */
public class MainApplication extends Application {

    private static Context mContext;
    private static RequestQueue mRequestQueue;
    private static UserItem mUserItem = new UserItem();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // osmdroid reads its settings before any MapView is made.
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", Context.MODE_PRIVATE));
        Configuration.getInstance().setUserAgentValue(getPackageName());
        mRequestQueue = Volley.newRequestQueue(this, new HurlStack(MainApplication::rewriteUrl));
        installDictionary();
    }

    /**
     * DictionaryDao opens a ready-made database: it is made once from the tables in
     * assets/dictionary (one file a table, its first line the column names).
     */
    private void installDictionary() {
        File file = new File(FileUtil.getDicPath(this));
        if (file.exists()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String table : new String[]{"sjntab", "cityinfo"}) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        getAssets().open("dictionary/" + table + ".tsv"), StandardCharsets.UTF_8));
                String[] columns = in.readLine().split("\t");
                db.execSQL("create table " + table + " (" + TextUtils.join(" text, ", columns) + " text)");
                StringBuilder values = new StringBuilder("?");
                for (int i = 1; i < columns.length; i++) {
                    values.append(",?");
                }
                String insert = "insert into " + table + " values (" + values + ")";
                for (String line; (line = in.readLine()) != null; ) {
                    db.execSQL(insert, line.split("\t", -1));
                }
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("dictionary data", e);
        } finally {
            db.close();
        }
    }

    /**
     * With the setting fmapgstdt.server (a Java system property such as http://127.0.0.1:8090),
     * sends the requests for the real hosts to that address; unset, a URL passes as written.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("fmapgstdt.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        String trimmed = url.trim();
        for (String host : new String[]{"https://gansu.tianditu.gov.cn", "http://api.tianditu.gov.cn"}) {
            if (trimmed.startsWith(host)) {
                // The JVM's HttpURLConnection sends characters that are not legal in a URL (the
                // quotes and braces of postStr, Chinese text) as they are; Android's stack encodes them.
                StringBuilder encoded = new StringBuilder();
                for (byte b : (server + trimmed.substring(host.length())).getBytes(StandardCharsets.UTF_8)) {
                    char c = (char) (b & 0xff);
                    if (c > ' ' && c < 0x7f && "\"{}|\\^`<>".indexOf(c) < 0) {
                        encoded.append(c);
                    } else {
                        encoded.append(String.format("%%%02X", b & 0xff));
                    }
                }
                return encoded.toString();
            }
        }
        return url;
    }

    /** The application context, for the helpers that are given none (FileUtil). */
    public static Context getContext() {
        return mContext;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * A blank UserItem until login.
     */
    public static UserItem getUserItem() {
        return mUserItem;
    }

    public static void setUserItem(UserItem userItem) {
        mUserItem = userItem;
    }
}
