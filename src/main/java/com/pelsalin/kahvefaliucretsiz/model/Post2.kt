/*
 * Holds the same two fields as Post, but in reversed constructor order.
 */
package com.pelsalin.kahvefaliucretsiz.model

data class Post2(
    val yorum : String,
    val imageUri: String
)
