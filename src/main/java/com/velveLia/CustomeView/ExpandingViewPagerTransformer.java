/*
 * Page transformer that shrinks ViewPager pages as they move away from the centre. A page at
 * offset 0 is drawn at full size, one a whole page or more away at MIN_SCALE, and pages in between
 * scale linearly.
 */
package com.velveLia.CustomeView;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExpandingViewPagerTransformer implements ViewPager.PageTransformer {

    public static final float MIN_SCALE = 0.8f;
    public static final float MAX_SCALE = 1.0f;

    @Override
    public void transformPage(View view, float position) {

        // Clamp the page offset to [-1, 1]
        if (position < -1) {
            position = -1;
        }
        if (position > 1) {
            position = 1;
        }

        // scale is 1 minus the distance from centre. For example, position -0.5 gives scale 0.5,
        // so scaleValue = 0.8 + 0.5 × 0.2 = 0.9.
        float scale = ((position < 0) ? (1 + position) : (1 - position));
        float slope = (MAX_SCALE - MIN_SCALE);
        float scaleValue = MIN_SCALE + scale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) view.getParent().requestLayout();
    }
}
