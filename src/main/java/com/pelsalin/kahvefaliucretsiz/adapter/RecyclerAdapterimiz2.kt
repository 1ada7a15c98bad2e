/*
 * Shows Post2 items as text-only rows, putting each item's yorum into recyclerRow2Text and showing
 * no image.
 */
package com.pelsalin.kahvefaliucretsiz.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelsalin.kahvefaliucretsiz.databinding.RecyclerRow2Binding
import com.pelsalin.kahvefaliucretsiz.model.Post2

class RecyclerAdapterimiz2(val icerikler2: ArrayList<Post2>) : RecyclerView.Adapter<RecyclerAdapterimiz2.adapterViewHolderu2>()  {



    class adapterViewHolderu2(val binding: RecyclerRow2Binding) :  RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): adapterViewHolderu2 {

        val binding = RecyclerRow2Binding.inflate(LayoutInflater.from(parent.context),parent,false)
        return adapterViewHolderu2(binding)

    }

    override fun onBindViewHolder(holder: adapterViewHolderu2, position: Int) {

        holder.binding.recyclerRow2Text.text = icerikler2.get(position).yorum

    }

    /**
     * The count reads the backing list directly, so code that changes icerikler2 must notify the
     * adapter for rows to update.
     */
    override fun getItemCount(): Int {
        return icerikler2.size
    }

}
