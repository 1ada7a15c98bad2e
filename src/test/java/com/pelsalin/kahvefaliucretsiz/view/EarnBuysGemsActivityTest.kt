/*
 * Drives the gem screen against the ad and billing services and reads the user's record back from
 * Firestore. In the ad test the first tap shows the loaded ad and adds one gem, taking 4 to 5. A
 * second tap finds no ad ready, so the count stays at 5. The purchase test puts a paid 100-gem
 * purchase into BillingClient.account before the screen opens. Opening consumes it, adds 100 (4 to
 * 104) and stores a Timestamp under the order id.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.Timestamp
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.documents
import com.pelsalin.kahvefaliucretsiz.idle
import com.pelsalin.kahvefaliucretsiz.signUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EarnBuysGemsActivityTest {

    @Test
    fun aWatchedRewardedAdAddsOneGem() {
        val email = signUp("4")
        val screen = Robolectric.buildActivity(EarnBuysGemsActivity::class.java).setup().get()
        idle()
        val watch = screen.findViewById<Button>(R.id.watchAdsIcon)
        watch.performClick()
        assertEquals("Yüklendi!!", ShadowToast.getTextOfLatestToast())
        idle()
        assertEquals("$email   (5 ELMAS)", screen.findViewById<TextView>(R.id.textView4).text.toString())

        watch.performClick()
        idle()
        assertEquals("Reklam Yükleniyor..", ShadowToast.getTextOfLatestToast())
        assertEquals("5", documents("UsersGems", email).single().get("elmas"))
    }

    @Test
    fun aCompletedPurchaseIsConsumedOnceAndAddsItsGems() {
        val email = signUp("4")
        // The one way to a paid purchase: the store account of the billing stand-in, filled by a test.
        BillingClient.account += Purchase(arrayListOf("elmas_100"), "GPA.1234", "jeton-1", Purchase.PurchaseState.PURCHASED, false)
        val screen = Robolectric.buildActivity(EarnBuysGemsActivity::class.java).setup()
        idle()
        val record = documents("UsersGems", email).single()
        assertEquals("104", record.get("elmas"))
        assertTrue(record.get("GPA.1234") is Timestamp)
        assertEquals("100 Elmas", screen.get().findViewById<Button>(R.id.packageFirstBtn2).text)

        // Consuming took the purchase out of the account, so any later query finds nothing to add
        // and the count stays at 104.
        screen.pause().resume()
        idle()
        assertEquals("104", documents("UsersGems", email).single().get("elmas"))
    }
}
