/*
 * Stand-in for Google Play services' banner AdView, which no registry here serves. A layout
 * inflates it as an empty view; loadAd shows no ad and reaches no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This body is empty; the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
