/* Stand-in for MaterialViewPager's helper (com.github.florent37:materialviewpager, not served): no activity of
   this app holds a MaterialViewPager header, so a registered scroll view only hands its scroll events to the
   given callbacks, and there is no header animator to return. */
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    /**
     * Registers a scroll view of the activity's page. Without a header to move, its scroll events go
     * to the callbacks alone; null callbacks leave the scroll view as it is.
     */
    public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
                                          ObservableScrollViewCallbacks callbacks) {
        if (scrollView != null && callbacks != null) {
            scrollView.setScrollViewCallbacks(callbacks);
        }
    }

    /**
     * The header animator of the context's MaterialViewPager: null, as no screen here has one.
     */
    public static MaterialViewPagerAnimator getAnimator(Context context) {
        return null;
    }
}
