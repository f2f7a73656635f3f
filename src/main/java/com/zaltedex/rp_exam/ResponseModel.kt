/*
 * Gson model of a status and message reply; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.zaltedex.rp_exam

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseModel(
    @SerializedName("status") val status: String?= null,
    @SerializedName("message") val message: String?= null,
)
