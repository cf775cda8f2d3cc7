/*
 * Sets up process-wide state once when the application starts. It stores the application context
 * in the UtilFunction singleton if none is set yet. It configures the shared image loader with a
 * disk cache and a memory cache sized from the device's memory class. It also starts an
 * asynchronous task that writes a local database. A static registry of activities, which callers
 * add to and remove from, lets finishAllActivity and exitApplication close every registered screen
 * before the process is killed.
 */
package com.pellelix.mall.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pellelix.mall.db.WriteDbAsyncTask;
import com.pellelix.mall.util.UtilFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Static, so it outlives any single activity; it holds strong references until removeActivity
     * or finishAllActivity drops them.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化图片加载库
        if (UtilFunction.getInstance().getContext() == null)
            UtilFunction.getInstance().setContext(getApplicationContext());

        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/pellelix/mall/image/", true);

        // 获取当前 App 可用内存
        int memoryClass = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One sixth of the per-app memory class in bytes: a 96 MB class gives 16 MiB, and a 6 MB
        // class gives 1 MiB, which is raised to 2 MiB below.
        int cacheSize = Math.round((1 / 6f) * memoryClass * 1024f * 1024f);
        // Kept between 2 MiB and 16 MiB: a 48 MB class gets its 8 MiB.
        cacheSize = cacheSize < 2 * 1024 * 1024 ? 2 * 1024 * 1024 : Math.min(cacheSize, 16 * 1024 * 1024);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY).diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new UsingFreqLimitedMemoryCache(cacheSize))
                .denyCacheImageMultipleSizesInMemory().build();

        // The loader must be initialised here, before any displayImage call such as the ones the
        // list adapter makes.
        ImageLoader.getInstance().init(config);

        // 写入省市区数据库, 供选择城市/区县页面读取
        new WriteDbAsyncTask(getApplicationContext()).execute();
    }

    public static List<Activity> getActivities() {
        return activities;
    }

    public static void addActivity(Activity activity) {
        if (getActivities() == null)
            activities = new ArrayList<Activity>();

        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if ((getActivities() != null) && getActivities().contains(activity))
            activities.remove(activity);
    }

    public static void finishAllActivity() {
        if (getActivities() != null) {
            for (Activity activity : activities)
                activity.finish();
            // Cleared after the loop, not inside it, so the list is not changed while it is being
            // iterated.
            activities.clear();
        }
    }

    public static void exitApplication() {
        finishAllActivity();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
