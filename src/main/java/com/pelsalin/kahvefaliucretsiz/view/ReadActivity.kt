/*
 * Shows one post in detail: the image and comment passed in through the launching intent, along
 * with an interstitial ad. onCreate starts the ad load first. It then fills a one-item list from
 * the intent extras and attaches it to a RecyclerView adapter. The ad appears whenever its load
 * finishes, and Picasso loads the image into imageView separately.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.adapter.RecyclerAdapterimiz2
import com.pelsalin.kahvefaliucretsiz.databinding.ActivityReadBinding
import com.pelsalin.kahvefaliucretsiz.model.Post2
import com.squareup.picasso.Picasso

class ReadActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReadBinding
    private lateinit var post2ArrayList:ArrayList<Post2>
    private lateinit var firestore: FirebaseFirestore
    private lateinit var recyclerAdapter2: RecyclerAdapterimiz2
    private var mInterstitialAd: InterstitialAd? = null
    private var reklamKilit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (reklamKilit == 0) {
            loadAndShowInterstitial()
            reklamKilit = 1
        }

        firestore = Firebase.firestore
        val actionbar = supportActionBar
        // supportActionBar is null when the theme provides no action bar, so the up arrow is
        // enabled only when one exists.
        if (actionbar!=null){
            actionbar.setDisplayHomeAsUpEnabled(true)
         }
        // getComments fills this list before the adapter is built, so the adapter starts out
        // holding the single item.
        post2ArrayList = ArrayList<Post2>()
        getComments()

           val layoutManager = LinearLayoutManager(this)
           binding.recyclerView.layoutManager=layoutManager
           recyclerAdapter2 = RecyclerAdapterimiz2(post2ArrayList)
           binding.recyclerView.adapter=recyclerAdapter2
    }
    fun getComments(){


        // A missing extra gives null, and toString turns it into the text "null", which then flows
        // into the list and into Picasso.
        var getUri = intent.getStringExtra("imageUri").toString()
        var getYorum = intent.getStringExtra("yorum").toString()


        // Post2 takes the comment first and the URI second, the reverse of the order in which the
        // extras are read.
        post2ArrayList.add(Post2(getYorum,getUri))


        // Picasso fetches the image asynchronously and sets it on the view once it arrives.
        Picasso.get().load(getUri).into(binding.imageView)
    }

    fun loadAndShowInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,"YOUR_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                // The ad is shown as soon as it loads, so it can cover the screen at any point
                // after onCreate; if loading fails, nothing is shown.
                mInterstitialAd?.show(this@ReadActivity)
            }
        })
    }

}
