/*
 * Keeps a process-wide list of live activities so they can be finished together. Activities
 * register with addActivity and unregister with removeActivity.
 */
package com.talvanix.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//记录打开的界面，便于一次关闭
public class SysApplication {

    private static SysApplication instance;
    private List<Activity> mList = new ArrayList<Activity>();

    /**
     * synchronized stops two concurrent first calls from creating two instances.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mList.remove(activity);
    }

    //关闭除类名为 simpleClassName 外的所有界面
    public void closeAllActivityExceptOne(String simpleClassName) {
        // Iterates a copy so that removing from mList inside the loop cannot throw
        // ConcurrentModificationException. Matching is by simple class name, so every instance of
        // that class stays open.
        for (Activity activity : new ArrayList<Activity>(mList)) {
            if (!activity.getClass().getSimpleName().equals(simpleClassName)) {
                activity.finish();
                mList.remove(activity);
            }
        }
    }
}
