/*
 * Base of the app's fragments. It provides a helper that gives a view top padding of one
 * status-bar height from UtilFunction and keeps its other padding.
 */
package com.pellelix.mall.base;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pellelix.mall.util.UtilFunction;

public class BaseFragment extends Fragment {

    /**
     * Pushes the view below a transparent status bar (API 19 and above).
     */
    public void setActionBarPaddingForTransParentStatusBar(View view) {
        // Below API 19 the view's padding is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setPadding(view.getPaddingLeft(), UtilFunction.getInstance().calStatusBarheigt(getActivity()),
                    view.getPaddingRight(), view.getPaddingBottom());
    }
}
