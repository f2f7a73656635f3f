/*
 * Helper bound to a Context that shows a banner ad in a given FrameLayout only when some network
 * is connected. If no network is connected, it hides the frame instead.
 */
package com.zaltedex.rp_exam.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics

class MyPersonalData(val context: Context) {

    init {
        FirebaseAnalytics.getInstance(context)
    }


    fun loadAdIfConnected(
        activity: Activity,
        fr: FrameLayout,
        adUnitId:String
    ) {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.getAllNetworkInfo()
        // The first network found in the CONNECTED state initializes Mobile Ads, adds and loads
        // one AdView, and returns. If none is connected, the loop ends and the frame is hidden.
        for (netInfo in info) {if (netInfo.getState()==NetworkInfo.State.CONNECTED) {
            MobileAds.initialize(activity) {}
            fr.visibility = View.VISIBLE
            val adaptiveAdView = AdView(activity)
            adaptiveAdView.adUnitId = adUnitId
            fr.addView(adaptiveAdView)
            val adRequest = AdRequest.Builder().build()
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density

            // The width is converted to density-independent pixels. For example, 1080 px at
            // density 2.75 gives 392.7, which truncates to 392.
            val adWidth = (widthPixels / density).toInt()
            // The adaptive banner's height is derived from this width and the current orientation.
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
            adaptiveAdView.setAdSize(adSize)
            adaptiveAdView.loadAd(adRequest)
            return
        }
        }
        fr.setVisibility(View.GONE)
    }



    companion object
}
