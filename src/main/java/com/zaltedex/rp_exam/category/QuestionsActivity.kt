/*
 * Pages the questions table by category. It asks for at most questions_per_page rows of catid,
 * skipping position whole pages, and hands the cursor to QuestionsAdapter for the review list.
 */
package com.zaltedex.rp_exam.category

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.account.InitCompleteListener
import com.zaltedex.rp_exam.adapter.QuestionsAdapter
import com.google.android.gms.ads.MobileAds

/**
 * Review of the quiz just played: the questions of page [position] of category [catid], in the
 * order QuizQuestionActivity showed them, with the right answer and the user's wrong one marked.
 */
class QuestionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)
        MobileAds.initialize(this, InitCompleteListener(5))

        // When the extras are missing, both default to 0, which gives the first page of category
        // 0.
        val catId = intent.getIntExtra("catid", 0)
        val position = intent.getIntExtra("position", 0)
        val perPage = resources.getInteger(R.integer.questions_per_page)
        // With 10 per page and position 2, the query runs LIMIT 10 OFFSET 20 and returns rows 21
        // to 30. There is no ORDER BY, so SQLite picks the order.
        val cursor = AppUtils.openDatabase(this)!!.rawQuery(
            "SELECT * FROM questions WHERE catid = ? LIMIT ? OFFSET ?",
            arrayOf(catId.toString(), perPage.toString(), (position * perPage).toString())
        )
        findViewById<ListView>(R.id.questionslist).adapter =
            QuestionsAdapter(this, R.layout.list_question_review, cursor, 0)
    }

    companion object {
        const val defaultValue = 0
    }
}
