/*
 * Shows the signed-in user's uploaded posts and gem count, kept current by two Firestore snapshot
 * listeners. onCreate inflates the view and starts the post listener on Users. It then attaches a
 * RecyclerView adapter that shares the postArrayList instance and starts the gem listener on
 * UsersGems. onDestroy removes both listeners. Each post snapshot rebuilds the shared list in
 * place and notifies the adapter, so the adapter must keep seeing the same list object. The
 * options menu signs out or opens the upload and gems screens.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.adapter.RecyclerAdapterimiz
import com.pelsalin.kahvefaliucretsiz.databinding.ActivityMainBinding
import com.pelsalin.kahvefaliucretsiz.model.Post

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var auth:FirebaseAuth
    private lateinit var firestore: FirebaseFirestore
    /**
     * Shared with recyclerAdapter: getData mutates this same list, so it must not be reassigned
     * after the adapter is built.
     */
    private lateinit var postArrayList:ArrayList<Post>
    private lateinit var recyclerAdapter: RecyclerAdapterimiz
    /**
     * Holds the elmas value of the last matching UsersGems document, and is read only right after
     * the gem listener assigns it.
     */
    private lateinit var yourGems:String
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Both registrations are set in onCreate and removed in onDestroy, so onCreate has to reach
     * getData and getGems before the activity can be destroyed.
     */
    private lateinit var gemsListener: ListenerRegistration
    private lateinit var dataListener: ListenerRegistration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)

        auth = Firebase.auth
        firestore = Firebase.firestore

        val view = binding.root
        setContentView(view)

        postArrayList = ArrayList<Post>()

        // Firestore delivers snapshot callbacks on the main thread after onCreate returns, so
        // recyclerAdapter is already set when getData's callback first uses it.
        getData()

        //---^^--RECYCLERVİEW--^^---//

        val layoutManager = LinearLayoutManager(this)
        binding.RecyclerView.layoutManager=layoutManager
        recyclerAdapter = RecyclerAdapterimiz(postArrayList)
        binding.RecyclerView.adapter=recyclerAdapter

        //---^^--RECYCLERVİEW--^^---//

        getGems()

        binding.newImageSendBtn.setOnClickListener {
            var newImageActivityIntent = Intent(this@MainActivity, UploadActivity::class.java)

            if (mInterstitialAd != null) {
                mInterstitialAd?.show(this)
            }

            startActivity(newImageActivityIntent)
        }

        hideStatusBar()
    }

    //GEMS GET START

    private fun getGems(){
        var collectionRef = firestore.collection("UsersGems")
        // Needs a signed-in user, because the !! throws when currentUser is null; the query
        // matches documents whose Email field equals the user's email.
        var whereQueryRef = collectionRef.whereEqualTo("Email",auth.currentUser!!.email)

        gemsListener = whereQueryRef.addSnapshotListener { value, error ->
            if (error!=null){
                Toast.makeText(this, error.localizedMessage,Toast.LENGTH_LONG).show()
            }else{
                if (value!=null){
                    if (!value.isEmpty){
                        var documents = value.documents

                        for (document in documents){
                            // If several documents match, only the last one's value survives the
                            // loop; the field must be stored as a string or the cast throws.
                            yourGems = document.get("elmas") as String
                        }
                        // For a user whose document holds "12", the label reads "<email>   (12
                        // ELMAS)"; with no matching document the label keeps its previous text.
                        binding.textView4.text = auth.currentUser!!.email + "   (" + yourGems + " ELMAS)"
                    }
                }
            }
        }
    }

    //^--GEMS GET END--^

    //--^GET DATA START--^//

    private fun getData(){

        val collectionReference = firestore.collection("Users")
        val whereQueryRef = collectionReference.whereEqualTo("Email",auth.currentUser!!.email)
        // Sorts newest first by the Zaman field; Firestore can require a composite index when
        // whereEqualTo is combined with orderBy on another field.
        val orderByRef = whereQueryRef.orderBy("Zaman", Query.Direction.DESCENDING)

        dataListener = orderByRef.addSnapshotListener { value, error ->
            if (error!=null){
                // On error, the list and the empty-state view are left as they were.
                Toast.makeText(this, error.localizedMessage,Toast.LENGTH_LONG).show()
            }else{
                if (value!=null){
                    if (!value.isEmpty){

                        val documents = value.documents

                        // Each snapshot carries the full result set rather than only the changes,
                        // so without clearing, every update would duplicate the posts.
                        postArrayList.clear()

                        for (document in documents){
                            val uploadedImageUri = document.get("uploadedImageUri") as String
                            val yorum = document.get("yorum") as String
                            // Both fields must be strings or the casts throw; Post takes the image
                            // URI first and the comment second.
                            postArrayList.add(Post(uploadedImageUri,yorum))
                        }
                        binding.notImageFound.visibility = View.INVISIBLE
                        // Redraws the whole list, because it was rebuilt from scratch.
                        recyclerAdapter.notifyDataSetChanged()
                    }else{
                        // The last reading is gone: empty the list too.
                        postArrayList.clear()
                        recyclerAdapter.notifyDataSetChanged()
                        binding.notImageFound.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    //^--GET DATA END--^//

    override fun onDestroy() {
        super.onDestroy()
        // Stops both listeners so their callbacks no longer touch the views of a destroyed
        // activity.
        gemsListener.remove()
        dataListener.remove()
    }

    //--^STATUS BAR HIDE START--
    fun hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar for this window only.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    //--^STATUS BAR HIDE END--
    //--^--^NAVİGATİON MENU BAR START--^--^--
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.usermenu, menu)

        return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Signs out, then opens sign-in and finishes the signed-in screens beneath it.
        if (item.itemId == R.id.usermenuitem1){
            auth.signOut()
            var signInSayfasıIntent = Intent(this, signInActivity::class.java)
            Toast.makeText(this, "Çıkış yapıldı.", Toast.LENGTH_SHORT).show()
            startActivity(signInSayfasıIntent)
            finishAffinity()
        }
        else if (item.itemId == R.id.usermenuitem2){
            var startUploadActivity = Intent(this, UploadActivity::class.java)
            startActivity(startUploadActivity)
        }
        else if (item.itemId == R.id.watchAdsItem){
            var gemsSayfasıIntent = Intent(this, EarnBuysGemsActivity::class.java)
            startActivity(gemsSayfasıIntent)
        }

        // Returns super's result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }
    //--^--^NAVİGATİON MENU BAR END--^--^--

}
