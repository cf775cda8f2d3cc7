/*
 * A Volley string request that tags itself with the calling activity and turns off response
 * caching. It sends a fixed set of common parameters with every request: timestamp, touch id,
 * client version, and the session key and user id. The session key and user id are read from
 * shared preferences each time the parameters are built.
 */
package com.pellelix.mall.base;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.UtilFunction;

import java.util.HashMap;
import java.util.Map;

public class BaseStringRequest extends StringRequest {

    private String cacheKey;

    public BaseStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Activity activity, String cacheKey) {
        super(method, url, listener, errorListener);


        // The activity tag lets a queue cancel all of that screen's requests with
        // cancelAll(activity).
        if (activity != null)
            setTag(activity);

        setShouldCache(false);

        this.cacheKey = cacheKey;

    }

    public BaseStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Activity activity) {
        this(method, url, listener, errorListener, activity, null);

    }

    @Override
    public String getCacheKey() {
        // A null cacheKey falls back to Volley's default key.
        return cacheKey == null ? super.getCacheKey() : cacheKey;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("timestamp", UtilFunction.getInstance().getTimeStamp());
        map.put("touchid", UtilFunction.getInstance().getTouchId());
        map.put("version", "and-1.0");
        map.put("sessionkey", SharedPreferenceUtil.getSharedStringData(UtilFunction.getInstance().getContext(), "Sessionkey"));
        map.put("user_id", SharedPreferenceUtil.getSharedStringData(UtilFunction.getInstance().getContext(), "User_id"));
        return map;
    }
}
