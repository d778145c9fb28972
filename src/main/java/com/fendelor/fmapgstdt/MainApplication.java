package com.fendelor.fmapgstdt;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.osmdroid.config.Configuration;

/**
 * 应用入口：共享的 Volley 请求队列和当前登录用户
 */
public class MainApplication extends Application {

    private static RequestQueue mRequestQueue;
    private static UserItem mUserItem = new UserItem();

    @Override
    public void onCreate() {
        super.onCreate();
        // osmdroid reads its settings before any MapView is made.
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", Context.MODE_PRIVATE));
        Configuration.getInstance().setUserAgentValue(getPackageName());
        mRequestQueue = Volley.newRequestQueue(this, new HurlStack());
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
