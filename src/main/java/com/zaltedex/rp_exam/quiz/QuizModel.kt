/*
 * Immutable name, number and score of one quiz row, kept whole when the code is shrunk.
 */
package com.zaltedex.rp_exam.quiz

import androidx.annotation.Keep

@Keep
class QuizModel(
    val quizname: String,
    val quiznum: Int,
    val quizscore: Int

) {

    fun getquizname(): String {
        return quizname
    }

    fun getquizscore(): Int {
        return quizscore
    }
}
