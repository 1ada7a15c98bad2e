/*
 * Shows Post items as RecyclerView rows, each with a Picasso-loaded image and a comment button.
 * Rows whose yorum is "yok" get a disabled waiting button. Every other row gets an enabled button
 * that opens ReadActivity, carrying that row's image URI and comment as intent extras.
 */
package com.pelsalin.kahvefaliucretsiz.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelsalin.kahvefaliucretsiz.databinding.RecyclerRowBinding
import com.pelsalin.kahvefaliucretsiz.model.Post
import com.pelsalin.kahvefaliucretsiz.view.ReadActivity
import com.squareup.picasso.Picasso

class RecyclerAdapterimiz(val icerikler: ArrayList<Post>) : RecyclerView.Adapter<RecyclerAdapterimiz.adapterViewHolderu>()  {



    /**
     * Keeps the inflated row binding so that binding a row reaches its views directly, with no
     * view lookups.
     */
    class adapterViewHolderu(val binding: RecyclerRowBinding) :  RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): adapterViewHolderu {

        val binding = RecyclerRowBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return adapterViewHolderu(binding)

    }

    override fun onBindViewHolder(holder: adapterViewHolderu, position: Int) {

        Picasso.get().load(icerikler.get(position).imageUri).into(holder.binding.recyclerRowImage)

        // "yok" means the reading has no comment yet
        if(icerikler.get(position).yorum == "yok"){
            holder.binding.yorumBtn.isEnabled = false

            holder.binding.yorumBtn.text = "Yorum yapılıyor.."
        }
        else{
            // Both branches set isEnabled and text because holders are reused, and a recycled row
            // would otherwise keep the previous item's button state.
            holder.binding.yorumBtn.isEnabled = true
            holder.binding.yorumBtn.text = "Falcı ablanın yorumunu oku"
            holder.binding.yorumBtn.setOnClickListener{

                val intent = Intent(it.context,ReadActivity::class.java)
                // Extras are looked up by key, so the receiving screen must read exactly
                // "imageUri" and "yorum".
                intent.putExtra("imageUri",icerikler.get(position).imageUri)
                intent.putExtra("yorum",icerikler.get(position).yorum)
                it.context.startActivity(intent)
            }
        }

    }

    override fun getItemCount(): Int {
        return icerikler.size
    }

}
