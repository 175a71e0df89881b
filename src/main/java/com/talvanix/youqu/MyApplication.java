/*
 * Creates the process-wide shared objects once, at app start: a UserLocalStore, a Volley
 * RequestQueue and a Qiniu UploadManager. Activities reach them through static getters, which
 * return null if read before onCreate has run. It also sets up ImageLoader with default settings
 * and records each activity's creation and destruction with SysApplication.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.talvanix.config.AppConfig;
import com.talvanix.config.SysApplication;
import com.talvanix.models.UserLocalStore;

//应用入口：本地存储、请求队列、七牛上传、图片加载
public class MyApplication extends Application {

    private static UserLocalStore userLocalStore;
    private static RequestQueue queue;
    private static UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        userLocalStore = new UserLocalStore(this);
        queue = Volley.newRequestQueue(this);
        //七牛上传地址与接口同一主机
        uploadManager = new UploadManager(new Configuration.Builder().useHttps(false)
                .zone(new FixedZone(new String[]{AppConfig.Host.replaceFirst("^https?://", "")})).build());
        // ImageLoader must be initialised before any image is displayed, so it is set up at
        // start-up.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //登记每个页面，SysApplication 才能关闭其他页面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Each activity is added when created and removed when destroyed, so SysApplication's
            // list holds only activities that have not yet been destroyed.
            public void onActivityCreated(Activity activity, Bundle bundle) {
                SysApplication.getInstance().addActivity(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                SysApplication.getInstance().removeActivity(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    public static UserLocalStore getLocalStore() {
        return userLocalStore;
    }

    public static RequestQueue getQueue() {
        return queue;
    }

    public static UploadManager GetUpLoadManage() {
        return uploadManager;
    }
}
