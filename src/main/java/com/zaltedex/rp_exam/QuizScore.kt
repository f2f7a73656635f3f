/*
 * Gson model of one quiz result; each field is an optional string and defaults to null when
 * absent.
 */
package com.zaltedex.rp_exam

import com.google.gson.annotations.SerializedName

data class QuizScore(
    @SerializedName("catid") val catid: String?= null,
    @SerializedName("quiznumber") val quiznumber: String?= null,
    @SerializedName("quizscore") val quizscore: String?= null,
    @SerializedName("quizdate") val quizdate: String?= null
)
