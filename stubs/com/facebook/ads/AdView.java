// Stand-in for the Audience Network ad service, which is not rebuilt here: a banner that shows as
// a plain solid bar of its size's height once loadAd() is called. It fetches nothing.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {

    /**
     * placementId is ignored, unlike in the real banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int height = (int) (adSize.height * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setVisibility(GONE);
    }

    public void loadAd() {
        setBackgroundColor(Color.rgb(255, 193, 7));
        setVisibility(VISIBLE);
    }
}
