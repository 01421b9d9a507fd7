/*
 * Prepares process-wide services in onCreate, in a fixed order. It sets the static instance, file
 * paths under the app's files directory, Hawk storage, and the shared OkHttp client with a disk
 * cache and CacheInterceptor. It then replaces Glide's url loader, registers the activity
 * lifecycle callbacks, starts push through JgHelper and launches IconDownTask.
 */
package com.valvaren.leader.app;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.valvaren.leader.constant.Constant;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.ServerUrlLoader;
import com.valvaren.leader.http.interceptor.CacheInterceptor;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.JgHelper;
import com.valvaren.leader.utils.LifeCycleCallBack;
import com.valvaren.leader.utils.Util;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/** The application: file paths, Hawk, the HTTP client with its cache, activity tracking, push and the icon downloads. */
public class App extends Application {
    private static App mInstance;

    public static App getInstance() {
        // Null until onCreate has run.
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Util.initPath(getFilesDir().getPath());
        Hawk.init(this).build();
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .cache(new Cache(new File(getCacheDir(), "http"), Constant.MAX_CACHE_SIZE))
                .addInterceptor(new CacheInterceptor())
                .build());
        ServerUrlLoader.register(this);
        registerActivityLifecycleCallbacks(new LifeCycleCallBack());
        JgHelper.Companion.getInstance().initPush(this);
        IconDownTask.start();
    }
}
