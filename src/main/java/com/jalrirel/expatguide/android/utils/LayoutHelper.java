/*
 * Converts density-independent pixels to screen pixels using the display metrics of the context's
 * resources.
 */
package com.jalrirel.expatguide.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class LayoutHelper {
    public static int dpToPixels(int dp, Context context) {
        Resources r = context.getResources();
        // The cast truncates the float, so 3 dp at density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }
}
