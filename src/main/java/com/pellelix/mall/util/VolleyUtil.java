/*
 * Creates one Volley RequestQueue on first use and returns that same queue to every later caller.
 */
package com.pellelix.mall.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole process.
 */
public class VolleyUtil {

    private static RequestQueue queue;

    /**
     * Synchronized so that two threads making the first call cannot each create a queue. The
     * application context keeps the queue from holding on to an activity.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
