/*
 * Lets a signed-in user earn gems ("elmas") by watching a rewarded ad or buy them as in-app
 * products, keeping the balance in a Firestore "UsersGems" document keyed by the user's email.
 * onCreate starts a snapshot listener that fills yourGems, loads one rewarded ad, builds the
 * billing client and connects. Once connected, querySkuAsync puts store prices on the five package
 * buttons and binds them to purchase flows. Completed purchases, reported by the billing listener
 * or the onResume query, go to verifyPayment, which consumes them and then lets addPurchasedGems
 * credit the package. The ad reward, the purchase path and the listener all read and overwrite the
 * shared yourGems string.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.databinding.ActivityEarnBuysGemsBinding

class EarnBuysGemsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityEarnBuysGemsBinding
    private lateinit var auth: FirebaseAuth
    private lateinit var firestore: FirebaseFirestore

    /**
     * Null until the load callback delivers an ad. It is reset to null when loading fails or when
     * a shown ad is dismissed, and the watch button checks it before showing.
     */
    private var mRewardedAd: RewardedAd? = null

    private lateinit var billingClient: BillingClient
    /**
     * Balance kept as a decimal string because the "elmas" field is read as a String. Every credit
     * parses it with toInt and writes the string back, so a non-numeric value throws
     * NumberFormatException. As a lateinit, reading it before getGems has delivered a snapshot
     * throws.
     */
    lateinit var yourGems :String
    /**
     * Set by getGems and removed in onDestroy, so the snapshot listener stops when the activity
     * ends.
     */
    private lateinit var gemsListener: ListenerRegistration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEarnBuysGemsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        auth = Firebase.auth
        firestore = Firebase.firestore

        val adRequest = AdRequest.Builder().build()
        // Called early so the listener can fill yourGems before a reward or purchase tries to read
        // it.
        getGems()

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        binding.watchAdsIcon.setOnClickListener {
            if (mRewardedAd != null) {
                mRewardedAd?.show(this@EarnBuysGemsActivity, OnUserEarnedRewardListener {
                    // Adds exactly one gem per reward, for example "12" becomes "13". The local
                    // value changes even if the write below fails.
                    yourGems = (yourGems.toInt() + 1).toString()

                    firestore.collection("UsersGems").document("${auth.currentUser!!.email}").update("elmas", yourGems).addOnSuccessListener {
                        //alert signal
                        Toast.makeText(this@EarnBuysGemsActivity, "Ödülünüz yüklendi!", Toast.LENGTH_LONG).show()
                    }.addOnFailureListener {
                        Toast.makeText(this@EarnBuysGemsActivity, "İnternet bağlantınızı kontrol edin!", Toast.LENGTH_LONG).show()
                        // A failed write sends the user back to MainActivity.
                        val intent = Intent(this@EarnBuysGemsActivity, MainActivity::class.java)
                        startActivity(intent)
                    }
                })
            } else {
                Toast.makeText(this, "Reklam Yükleniyor..", Toast.LENGTH_SHORT).show()
            }
        }

        // Attached to each loaded ad in onAdLoaded. Clearing mRewardedAd on dismissal makes later
        // taps show the loading message instead of showing the used ad again.
        val fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Toast.makeText(this@EarnBuysGemsActivity, "Yüklendi!!", Toast.LENGTH_LONG).show()
            }

            override fun onAdDismissedFullScreenContent() {
                mRewardedAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {

            }
        }


        // Loads once per onCreate, and the result arrives asynchronously. Taps made before
        // onAdLoaded only show the loading toast.
        RewardedAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                mRewardedAd = rewardedAd
                rewardedAd.fullScreenContentCallback = fullScreenContentCallback
            }
        })

        // Each product id maps to a gem amount in verifyPayment and to one button in
        // querySkuAsync, so a new package has to be added in all three places.
        val skuList = arrayListOf("elmas_30", "elmas_100", "elmas_250", "elmas_500", "elmas_1500")
        println(skuList)
        val getProductDetailsQuery = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()

        // Only OK results with a non-null list are handled, and only purchases that are PURCHASED
        // and not yet acknowledged go to verifyPayment. Pending purchases are skipped here and can
        // be picked up by the onResume query once their state is PURCHASED.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged) {
                                verifyPayment(purchase)

                            }
                        }
                    }

                }
            }.build()

        // Initial connection. Until querySkuAsync replaces their listeners, each button below only
        // reconnects and queries again; after a successful query the same button launches the
        // purchase flow.
        connectToGooglePlayBilling(getProductDetailsQuery)

        binding.packageFirstBtn.setOnClickListener {
            connectToGooglePlayBilling(getProductDetailsQuery)
        }

        binding.packageFirstBtn2.setOnClickListener {
            connectToGooglePlayBilling(getProductDetailsQuery)
        }

        binding.packageFirstBtn3.setOnClickListener {
            connectToGooglePlayBilling(getProductDetailsQuery)
        }

        binding.packageFirstBtn4.setOnClickListener {
            connectToGooglePlayBilling(getProductDetailsQuery)
        }

        binding.packageFirstBtn5.setOnClickListener {
            connectToGooglePlayBilling(getProductDetailsQuery)
        }

    }


    /**
     * Consumes the purchase by its token and credits gems only after the consume result is OK, so
     * a failed consume credits nothing. Only the first product id is checked, and an unknown id
     * credits nothing. For example, skus[0] = "elmas_250" leads to addPurchasedGems(250, orderId).
     */
    fun verifyPayment(purchase: Purchase) {
        val consumePurchaseParams: ConsumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        val listener = ConsumeResponseListener { billingResult, s ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                if (purchase.skus[0] == "elmas_30") {
                    addPurchasedGems(30,purchase.orderId)

                }else if(purchase.skus[0] == "elmas_100"){
                    addPurchasedGems(100,purchase.orderId)

                }else if(purchase.skus[0] == "elmas_250"){
                    addPurchasedGems(250,purchase.orderId)
                }else if(purchase.skus[0] == "elmas_500"){
                    addPurchasedGems(500,purchase.orderId)
                }else if(purchase.skus[0] == "elmas_1500"){
                    addPurchasedGems(1500,purchase.orderId)
                }
            }
        }
        billingClient.consumeAsync(consumePurchaseParams, listener)

    }
    fun addPurchasedGems(elmas: Int, siparisId:String){

        // For example, a balance of "40" plus a 100 package gives "140". The label is refreshed
        // only after the write succeeds.
        yourGems = (yourGems.toInt() + elmas).toString()

        firestore.collection("UsersGems").document(auth.currentUser!!.email!!).update("elmas", yourGems).addOnSuccessListener {
            //alert signal
            binding.textView4.text = auth.currentUser!!.email + "   (" + yourGems + " ELMAS)"
            Toast.makeText(this@EarnBuysGemsActivity, "Elmaslarınız eklendi! Teşekkür ederiz.", Toast.LENGTH_LONG).show()
        }.addOnFailureListener {
            Toast.makeText(this@EarnBuysGemsActivity, "Satın almada hata! Sorunun çözümü için lütfen bizimle iletişime geçiniz!", Toast.LENGTH_LONG).show()

        }

        val date = Timestamp.now()

        // A second, separate write stores a field named by the order id with the client's current
        // time. This records the order on the same user document, and the outcome of this write is
        // ignored.
        firestore.collection("UsersGems").document(auth.currentUser!!.email!!).update(siparisId,date).addOnSuccessListener {

        }.addOnFailureListener {

        }

    }

    /**
     * Queries owned in-app purchases every time the activity resumes, so purchases completed while
     * it was away or not yet consumed are credited here. billingClient is already built in
     * onCreate, which runs before onResume.
     */
    override fun onResume() {
        super.onResume()

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged) {
                            verifyPayment(purchase)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        gemsListener.remove()
    }


    /**
     * If the service disconnects or setup is not OK, it calls itself again right away, with no
     * delay or retry limit. On an OK setup it queries the product details.
     */
    fun connectToGooglePlayBilling(getProductDetailsQuery: SkuDetailsParams) {

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                connectToGooglePlayBilling(getProductDetailsQuery)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuAsync(getProductDetailsQuery)
                } else {
                    connectToGooglePlayBilling(getProductDetailsQuery)
                }
            }
        })


    }

    /**
     * For each returned product, the matching button shows its localized price, and its click
     * listener is replaced to launch the billing flow with that product's details. Ids outside the
     * five known ones are ignored. On a failed query the buttons keep their reconnect listeners.
     */
    fun querySkuAsync(getProductDetailsQuery: SkuDetailsParams) {
        billingClient.querySkuDetailsAsync(getProductDetailsQuery) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                println(skuDetailsList)

                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == "elmas_30") {
                        binding.packageFirstBtn.text = skuDetails.price
                        binding.packageFirstBtn.setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            billingClient.launchBillingFlow(this@EarnBuysGemsActivity, flowParams)
                        }
                    }else if(skuDetails.sku == "elmas_100"){
                        binding.packageFirstBtn2.text = skuDetails.price
                        binding.packageFirstBtn2.setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            billingClient.launchBillingFlow(this@EarnBuysGemsActivity, flowParams)
                            
                        }

                    }else if(skuDetails.sku == "elmas_250"){
                        binding.packageFirstBtn3.text = skuDetails.price
                        binding.packageFirstBtn3.setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            billingClient.launchBillingFlow(this@EarnBuysGemsActivity, flowParams)
                            
                        }

                    }else if(skuDetails.sku == "elmas_500"){
                        binding.packageFirstBtn4.text = skuDetails.price
                        binding.packageFirstBtn4.setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            billingClient.launchBillingFlow(this@EarnBuysGemsActivity, flowParams)
                        }
                        
                    }else if(skuDetails.sku == "elmas_1500"){
                        binding.packageFirstBtn5.text = skuDetails.price
                        binding.packageFirstBtn5.setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                            billingClient.launchBillingFlow(this@EarnBuysGemsActivity, flowParams)
                        }
                    }
                }
            } else {
                println("else oldu")
            }
        }
    }
    /**
     * Watches the documents whose "Email" field equals the user's email. If several match, the
     * last one's "elmas" wins. Every snapshot overwrites yourGems, including snapshots caused by
     * this activity's own writes, and refreshes the label. An empty result leaves yourGems
     * unchanged. The cast throws if "elmas" is not stored as a String.
     */
    private fun getGems(){
        gemsListener = firestore.collection("UsersGems").whereEqualTo("Email",auth.currentUser!!.email).addSnapshotListener { value, error ->
            if (error!=null){
                Toast.makeText(this@EarnBuysGemsActivity,error.localizedMessage,Toast.LENGTH_LONG).show()
            }else{
                if (value!=null){
                    if (!value.isEmpty){

                        val documents = value.documents
                        for (document in documents){
                            yourGems = document.get("elmas") as String
                        }
                        binding.textView4.text = auth.currentUser!!.email + "   (" + yourGems + " ELMAS)"

                    }
                }
            }
        }
    }

}
