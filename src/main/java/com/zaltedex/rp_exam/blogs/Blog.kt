/*
 * Plain record for one blog entry; @Keep keeps its field names so Gson parsing of cached JSON
 * still matches them.
 */
package com.zaltedex.rp_exam.blogs

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Blog(
    val _id: Int,
    val title: String,
    val content: String,
    val link: String,
    val dated: String,
    val user: String,
    val img: String,
    val status: String,
    val gformlink: String
) : Serializable
