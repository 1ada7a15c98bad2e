// Stand-in for Google Mobile Ads' interstitial ad (see ../Ads.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor() : FullScreenAd() {
    /**
     * Nothing is drawn, unlike Google Mobile Ads, whose show displays the ad; only the callbacks
     * run here.
     */
    fun show(activity: Activity) = present {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            deliver(InterstitialAd(), loadCallback)
    }
}
