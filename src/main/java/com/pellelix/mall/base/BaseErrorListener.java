/*
 * Handles failed network requests in one place. It logs the error, shows a toast for network,
 * server and timeout errors using the context held by UtilFunction, and logs any response body the
 * server sent back.
 */
package com.pellelix.mall.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pellelix.mall.R;
import com.pellelix.mall.util.LogUtils;
import com.pellelix.mall.util.ToastUtil;
import com.pellelix.mall.util.UtilFunction;

public class BaseErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        LogUtils.e("error message is -->" + volleyError.getMessage(), volleyError);
        // NoConnectionError extends NetworkError in Volley, so a lost connection also gets this
        // message.
        if (volleyError instanceof NetworkError) {
            ToastUtil.showToast(UtilFunction.getInstance().getContext(), UtilFunction.getInstance().getContext().getString(R.string.network_not_available));
        } else if (volleyError instanceof ServerError) {
            ToastUtil.showToast(UtilFunction.getInstance().getContext(), UtilFunction.getInstance().getContext().getString(R.string.server_error));
        } else if (volleyError instanceof AuthFailureError) {
        } else if (volleyError instanceof ParseError) {
        } else if (volleyError instanceof NoConnectionError) {
        } else if (volleyError instanceof TimeoutError) {
            ToastUtil.showToast(UtilFunction.getInstance().getContext(), UtilFunction.getInstance().getContext().getString(R.string.connect_time_out));
        }

        // networkResponse is null when no reply arrived, for example on a timeout.
        if (volleyError.networkResponse != null) {
            byte[] htmlBodyBytes = volleyError.networkResponse.data;
            // Decoded with the platform default charset.
            String body = new String(htmlBodyBytes);
            LogUtils.e("htmlBodyBytes---" + body, volleyError);
        }

        UtilFunction.getInstance().isNetWorkAvailable();
    }

}
