/*
 * Lets a signed-in user pick a gallery image, shrink it and encode it as PNG, then upload it to
 * Firebase Storage. It then writes a Firestore record holding the image's download URL and takes
 * 10 gems from the user's count. getGems keeps yourGems current through a snapshot listener that
 * is started in onCreate and removed in onDestroy. Picking an image runs through the permission
 * check, then permissionLauncher, then activityResultLauncher, whose callback fills the shared
 * user map. uploadImageClicked reads that map and replaces the raw bytes with the stored URL
 * before writing it.
 */
package com.pelsalin.kahvefaliucretsiz.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ktx.storage
import com.pelsalin.kahvefaliucretsiz.R
import com.pelsalin.kahvefaliucretsiz.databinding.ActivityUploadBinding
import java.io.ByteArrayOutputStream
import java.util.UUID

class UploadActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUploadBinding

    /**
     * Assigned in onCreate before any listener, launcher or click handler reads them.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var firestore: FirebaseFirestore
    private lateinit var storage: FirebaseStorage

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Record built for the Users collection: the picker sets Email, bitmapCode (PNG bytes) and
     * Zaman, and upload swaps bitmapCode for uploadedImageUri, yorum and yapildi. A non-null
     * bitmapCode is the only thing that lets an upload start.
     */
    var user= hashMapOf<String, Any>()
    /**
     * Kept as a string, as read from the elmas field; starting at "0" means an upload pressed
     * before the first snapshot arrives is sent to EarnBuysGemsActivity.
     */
    private var yourGems: String = "0"
    /**
     * Set by getGems in onCreate and removed in onDestroy, so getGems must run during creation or
     * onDestroy throws on the uninitialised lateinit.
     */
    private lateinit var gemsListener: ListenerRegistration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUploadBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        auth= Firebase.auth
        firestore= Firebase.firestore
        storage= Firebase.storage

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The root view is passed so the rationale Snackbar has a view to anchor to.
        binding.selectImage.setOnClickListener { selectImageClicked(view) }
        binding.uploadPictureBtn.setOnClickListener { uploadImageClicked(view) }

        getGems()

        // registerForActivityResult has to be called while the activity is being created, before
        // the click handlers can launch either launcher.
        registerLauncher()
    }

    private fun getGems(){
        // Listens to every UsersGems document whose Email matches the signed-in user; a null
        // currentUser makes the !! throw here.
        gemsListener= firestore.collection("UsersGems").whereEqualTo("Email", auth.currentUser!!.email).addSnapshotListener{value,error->
            if(error!=null){
                Toast.makeText(this,error.localizedMessage, Toast.LENGTH_LONG).show()
            }
            else if(value!= null){
                // An empty result leaves yourGems and the header text unchanged.
                if(!value.isEmpty){
                    val docList= value.documents
                    // If several documents match, the last one's elmas wins; the field must hold a
                    // string for the cast to succeed.
                    for(doc in docList){
                        yourGems= doc.get("elmas") as String
                    }
                    binding.textView4.text=auth.currentUser!!.email+"   ("+ yourGems +" ELMAS)"
                }
            }

        }
    }

    private fun selectImageClicked(view: View){
        // Three outcomes: permission held opens the gallery; a prior denial shows a Snackbar whose
        // action requests it; otherwise it is requested directly.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
                Snackbar.make(view,"Kahve resminizi seçmek için galeriye erişim izni vermelisiniz!",Snackbar.LENGTH_INDEFINITE).setAction("İzin Verin!", View.OnClickListener {
                    permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                }).show()
            }
            else{
                permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        else{
            val intentToGallery = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            activityResultLauncher.launch(intentToGallery)
        }
    }


    private fun uploadImageClicked(view: View){

        // Each upload costs 10 gems: with 9 the user is sent to buy or earn gems; with 10 or more
        // the upload runs only if an image was picked.
        if(yourGems.toInt()<10){
            Toast.makeText(this@UploadActivity,"Malesef yeterli elmasınız yok!",Toast.LENGTH_LONG).show()
            val earnGemsIntent= Intent(this@UploadActivity,EarnBuysGemsActivity::class.java)
            startActivity(earnGemsIntent)

        }
        else{
            if(user["bitmapCode"]!=null){

                // Disabled so repeated taps can't start parallel uploads; only the storage and
                // download-URL failure paths enable it again.
                uploadIcinKilitle()

                // A random name keeps uploads from overwriting each other inside the folder named
                // after the user's email.
                val uuid = UUID.randomUUID()
                val picName= "${uuid}.png"

                val reference= storage.reference
                val pictureRef= reference.child(auth.currentUser!!.email.toString()).child(picName) //Storage

                val selectedImageByteCode= user["bitmapCode"] as ByteArray
                pictureRef.putBytes(selectedImageByteCode).addOnSuccessListener {
                    // Points to the same path as pictureRef, so the URL fetched is that of the
                    // bytes just written.
                    val uploadedPictureReference=   storage.reference.child(auth.currentUser!!.email.toString()).child(picName)
                    //Çekilen dosyanın URL sini almak için
                    uploadedPictureReference.downloadUrl.addOnSuccessListener {
                        val downloadUrl= it.toString()
                        //DatabaseHashMap
                        user["uploadedImageUri"]= downloadUrl
                        user["yorum"]= "yok"
                        user["yapildi"]="0"
                        // Dropped so the raw image bytes are not stored in the Firestore document,
                        // only the URL.
                        user.remove("bitmapCode") // Resim URL e dönüştürüldü.


                        firestore.collection("Users").document( auth.currentUser!!.email+ picName).set(user)
                            .addOnSuccessListener {
                                //Başarıyla veritabanına upload edildikten sonra gerçekleşecekler buraya.

                                yourGems = ((yourGems.toInt())-10).toString()
                                // The new count comes from the cached value, e.g. "25" becomes
                                // "15", and is written back; the snapshot listener then refreshes
                                // the header with it.
                                firestore.collection("UsersGems").document(auth.currentUser!!.email!!).update("elmas",yourGems).addOnSuccessListener {
                                    Toast.makeText(this,"Kahve resminiz falcı ablaya gönderildi!",Toast.LENGTH_LONG).show()
                                    val uploadSuccess= Intent(this,MainActivity::class.java)
                                    // The upload activity closes itself and opens MainActivity
                                    // once the gem update succeeds.
                                    finish()
                                    startActivity(uploadSuccess)
                                }.addOnFailureListener {
                                    Toast.makeText(this,"Resminiz gönderilemedi! (hata kodu:1603)",Toast.LENGTH_LONG).show()
                                }
                            }.addOnFailureListener {
                                Toast.makeText(this,"Resim gönderilirken bir hata oluştu! (hata kodu:1604)",Toast.LENGTH_LONG).show()
                            }
                    }.addOnFailureListener {
                        // The upload is abandoned here, so the button is enabled again for another
                        // try.
                        Toast.makeText(this,it.localizedMessage,Toast.LENGTH_LONG).show()
                        binding.uploadPictureBtn.isEnabled=true
                    }
                }.addOnFailureListener {
                    Toast.makeText(this,it.localizedMessage,Toast.LENGTH_LONG).show()
                    binding.uploadPictureBtn.isEnabled=true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops snapshot callbacks from touching this activity's views after it is destroyed.
        gemsListener.remove()
    }

    private fun uploadIcinKilitle(){
        binding.uploadPictureBtn.isEnabled=false
    }

    private fun registerLauncher(){

        // Runs when the gallery picker returns; a cancelled pick or missing data leaves the image
        // and user map untouched.
        activityResultLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result->
            if(result.resultCode== RESULT_OK){
                val intentFromResult = result.data
                if(intentFromResult!=null){
                    val selectedImageUri = intentFromResult.data
                    binding.selectImage.setImageURI(selectedImageUri)
                    // setImageURI leaves no drawable when the URI can't be shown as an image;
                    // removing bitmapCode then stops an earlier pick from being uploaded.
                    if(binding.selectImage.drawable==null){
                        binding.selectImage.setImageResource(R.drawable.galeri)
                        Toast.makeText(this,"Lütfen sadece resim seçiniz!",Toast.LENGTH_LONG).show()
                        user.remove("bitmapCode")
                    }
                    else{
                        Toast.makeText(this,"Resim seçildi!",Toast.LENGTH_LONG).show()

                        if(selectedImageUri!=null){
                            try{

                                // ImageDecoder is used from API 28 (P) on, and
                                // MediaStore.getBitmap on older versions; both branches then do
                                // the same work.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                    val source= ImageDecoder.createSource(this.contentResolver,selectedImageUri)
                                    val bitmap = ImageDecoder.decodeBitmap(source)
                                    // Each side is divided by 5 with integer division, e.g.
                                    // 2000×1500 becomes 400×300; a side under 5 pixels gives 0,
                                    // which throws and lands in the catch.
                                    val smallBitmap= Bitmap.createScaledBitmap(bitmap,bitmap.width/5,bitmap.height/5,true)
                                    binding.selectImage.setImageBitmap(smallBitmap)
                                    val outputStream = ByteArrayOutputStream()
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect on the output.
                                    smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                    val byteCode = outputStream.toByteArray()
                                    // Replaces the whole map, discarding any fields set by an
                                    // earlier pick.
                                    user = hashMapOf(
                                            "Email" to auth.currentUser!!.email!!,
                                            "bitmapCode" to byteCode,
                                            "Zaman" to Timestamp.now()
                                    )

                                }
                                else{
                                    val bitmap= MediaStore.Images.Media.getBitmap(this.contentResolver,selectedImageUri)
                                    val smallBitmap= Bitmap.createScaledBitmap(bitmap,bitmap.width/5,bitmap.height/5,true)
                                    binding.selectImage.setImageBitmap(smallBitmap)
                                    val outputStream = ByteArrayOutputStream()
                                    smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                    val byteCode = outputStream.toByteArray()
                                    user = hashMapOf(
                                            "Email" to auth.currentUser!!.email!!,
                                            "bitmapCode" to byteCode,
                                            "Zaman" to Timestamp.now()
                                    )
                                }
                            }
                            catch (e:Exception){
                                // The map keeps whatever it held before this pick, since it is
                                // only reassigned after encoding succeeds.
                                Toast.makeText(this,"Resim seçilirken bir hata oluştu! Lütfen farklı bir resim seçin!",Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }
        // Returns true when READ_EXTERNAL_STORAGE is granted, in which case the gallery opens
        // straight away through activityResultLauncher.
        permissionLauncher= registerForActivityResult(ActivityResultContracts.RequestPermission()){result->
            if(result){
                //izin verildi galeriye gidilebilir
                val intentToGallery = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                activityResultLauncher.launch(intentToGallery)
            }
            else{
                //izin reddedildi
                Toast.makeText(this,"Kahve resminizi seçmek için galeriye erişim izni vermeniz gerekiyor!",Toast.LENGTH_LONG).show()
            }
        }
    }
}
