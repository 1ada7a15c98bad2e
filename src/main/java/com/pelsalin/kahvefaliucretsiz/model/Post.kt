/*
 * Holds one reading's image URI and comment text, compared by value.
 */
package com.pelsalin.kahvefaliucretsiz.model

data class Post (

    val imageUri : String,
    val yorum : String,
    )
