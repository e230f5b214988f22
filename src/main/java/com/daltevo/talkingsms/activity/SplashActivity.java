/*
 * Converts dp to whole pixels using the system-wide display metrics rather than those of any one
 * activity.
 */
package com.daltevo.talkingsms.activity;

import android.content.res.Resources;

/**
 * Holds only the dp to pixel conversion that both screens call; the app shows no splash screen.
 */
public class SplashActivity {

    public static int dpToPx(int dp) {
        // The cast truncates, so 10 dp at density 2.625 gives 26 px, not 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
