/*
 * Serializable record of a user's email, category, quiz number and score.
 */
package com.zaltedex.rp_exam.quiz

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class QuizScoreModel(
        val email: String,
        val catid: Int,
        val quiznumber: Int,
        val quizscore: Int
) : Serializable
