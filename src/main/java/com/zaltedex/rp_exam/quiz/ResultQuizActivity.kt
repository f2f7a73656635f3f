/*
 * Takes catid, subjectid, position and score from the intent and shows the score against the page
 * size. It then updates or inserts one quizscore row keyed by category and quiz number. The same
 * values, plus the stored email and the date string, go to a one-time MyJobWorker request. Two
 * buttons get ResultButtonListener kinds 0 and 1, and the review button opens QuestionsActivity.
 */
package com.zaltedex.rp_exam.quiz

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.quiz.ResultButtonListener
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.account.InitCompleteListener
import com.zaltedex.rp_exam.category.QuestionsActivity
import com.zaltedex.rp_exam.service.MyJobWorker
import com.google.android.gms.ads.MobileAds
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the score of the quiz just played, stores it in quizscore (quiz number position + 1) and
 * queues its upload with MyJobWorker.
 */
class ResultQuizActivity : AppCompatActivity() {
    /**
     * These are exposed as plain fields, so code outside the class can read the ids once onCreate
     * has set them.
     */
    @JvmField
    var catId = 0
    @JvmField
    var subjectId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result_quiz)
        MobileAds.initialize(this, InitCompleteListener(9))
        AppUtils.initialize(applicationContext)

        // Launching without extras throws here, and absent keys read as 0.
        val extras = intent.extras!!
        catId = extras.getInt("catid")
        subjectId = extras.getInt("subjectid")
        val position = extras.getInt("position")
        val score = extras.getInt("score")
        // Quiz numbers start at 1: page position 0 is quiz 1, and position 4 is quiz 5.
        val realQuizId = position + 1
        findViewById<TextView>(R.id.result_score).text =
            getString(R.string.result_score_text, score, resources.getInteger(R.integer.questions_per_page))

        // Update the quiz's row when there is one, else insert, as the score sync does.
        val today = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date())
        val values = ContentValues()
        values.put("realquizid", realQuizId)
        values.put("catid", catId)
        values.put("score", score)
        values.put("datequiz", today)
        val database = AppUtils.openDatabase(this)!!
        val cursor = database.rawQuery(
            "SELECT _id FROM quizscore WHERE catid=? AND realquizid=?",
            arrayOf(catId.toString(), realQuizId.toString())
        )
        // If more than one row matched, only the first is updated.
        if (cursor.moveToFirst()) {
            database.update("quizscore", values, "_id=?", arrayOf(cursor.getString(0)))
        } else {
            database.insert("quizscore", null, values)
        }
        cursor.close()

        val input = Data.Builder()
            .putString("email", AppUtils.getPreference("email"))
            .putInt("quizscore", score)
            .putInt("catid", catId)
            .putInt("realquizid", realQuizId)
            .putString("todays", today)
            .build()
        // No constraints are set, so WorkManager may run it at once. Whether it retries depends on
        // the Result the worker returns.
        WorkManager.getInstance(applicationContext)
            .enqueue(OneTimeWorkRequest.Builder(MyJobWorker::class.java).setInputData(input).build())

        findViewById<View>(R.id.btn_quiz_list).setOnClickListener(ResultButtonListener(this, 0))
        findViewById<View>(R.id.btn_done).setOnClickListener(ResultButtonListener(this, 1))
        // position is passed on unchanged, so the review pages the same questions this quiz used.
        findViewById<View>(R.id.btn_review).setOnClickListener {
            startActivity(
                Intent(this, QuestionsActivity::class.java)
                    .putExtra("catid", catId)
                    .putExtra("position", position)
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
