// Stand-in for the Facebook Audience Network banner: an empty view that loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), 0);
    }

    /**
     * Does nothing here, while the real AdView requests an ad and shows it.
     */
    public void loadAd() {
    }
}
