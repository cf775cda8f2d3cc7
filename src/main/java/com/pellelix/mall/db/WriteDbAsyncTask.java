/*
 * Runs on a background thread to copy the app database via DbManager.writeDB2File into a file
 * named pellelix.db inside the cache directory that StorageUtils resolves for /pellelix/mall/db/,
 * returning no result.
 */
package com.pellelix.mall.db;

import android.content.Context;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class WriteDbAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    public WriteDbAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String sdCard = StorageUtils.getOwnCacheDirectory(context, "/pellelix/mall/db/", true).getAbsolutePath();
        sdCard += File.separator + "pellelix.db";
        DbManager.getInstance(context).writeDB2File(sdCard);
        return null;
    }
}
