package com.fendelor.fmapgstdt;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.osmdroid.config.Configuration;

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
