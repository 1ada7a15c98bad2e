// Stand-in for Google Mobile Ads, which no registry here serves. Every load hands its ad to the
// callback on the main thread after the call has returned; a shown ad puts nothing on screen but
// reports what the service reports around a shown ad, and an ad shows once.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** What the stand-in's rewarded and interstitial ads share. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    protected fun present(whileShown: () -> Unit) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError("The ad has already been shown."))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        whileShown()
        callback?.onAdDismissedFullScreenContent()
    }

    protected companion object {
        fun <AdT> deliver(ad: AdT, loadCallback: AdLoadCallback<AdT>) {
            Handler(Looper.getMainLooper()).post { loadCallback.onAdLoaded(ad) }
        }
    }
}
