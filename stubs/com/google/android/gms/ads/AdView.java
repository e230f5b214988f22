// Stand-in for the ad service's banner view: it lets the app add and "load" a banner, and shows no
// ads. The ad service itself is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing in this stub, unlike the real AdView, which requests an ad and displays it.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
