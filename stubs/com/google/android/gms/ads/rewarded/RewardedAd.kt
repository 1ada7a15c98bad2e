// Stand-in for Google Mobile Ads' rewarded ad (see ../Ads.kt): showing it grants one reward.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

/**
 * Ignores context, ad unit ID and request, which the real SDK uses to fetch an ad.
 */
class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, userEarnedRewardListener: OnUserEarnedRewardListener) =
        present { userEarnedRewardListener.onUserEarnedReward(RewardItem()) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            deliver(RewardedAd(), loadCallback)
    }
}
