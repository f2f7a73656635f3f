/* Stand-in for Google Mobile Ads (not served by any registry here): only the members the app calls. No ad is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view in the place of a banner: it shows no ad, so it takes no height. */
public final class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Fetches nothing here, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
