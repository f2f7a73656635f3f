/*
 * Lists the practice quizzes of one category passed in by the launching intent. It counts the
 * category's questions, splits them into fixed-size quizzes and looks up each quiz's stored score.
 * It then hands the resulting QuizModel list to QuizAdapter. Taps go to QuizItemClickListener,
 * while back and Up clear the task and reopen MainCategoryActivity.
 */
package com.zaltedex.rp_exam.quiz

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.quiz.QuizItemClickListener
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds

class QuizListActivityNew : AppCompatActivity() {
    private var listView: ListView? = null
    @JvmField
    var catId = 0
    /**
     * Set in onCreate from the "position" extra, or -1 when it is absent, which skips the scroll
     * later.
     */
    var selectedPosition: Int = 0
    var questionsPerQuiz: Int = 0
    private var personalData: MyPersonalData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_list_new)

        MobileAds.initialize(this) {}

        AppUtils.initialize(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        personalData = MyPersonalData(this)
        val layout = findViewById<FrameLayout>(R.id.container)
        val adCode = getString(R.string.ad_unidddt)
        personalData!!.loadAdIfConnected(this, layout!!, adCode)

        val database = AppUtils.openDatabase(this)
        val bundle =
            intent.extras ?: throw IllegalStateException("Required value was null.")
        catId = bundle.getInt("catid")
        selectedPosition = if (intent.hasExtra("position")) {
            bundle.getInt("position")
        } else {
            -1
        }

        questionsPerQuiz = resources.getInteger(R.integer.questions_per_quiz)
        listView = findViewById(R.id.quizlistview)
        var totalQuizzes = 0
        var quizTitle: String

        // Both operands are integers, so SQLite truncates the quiz count: 53 questions at 10 per
        // quiz give 5 quizzes, and the 3 leftover questions belong to none. catId and
        // questionsPerQuiz are Ints, so only numbers are spliced into the SQL.
        val sql = """
    SELECT category.catname, COUNT(questions._id)/$questionsPerQuiz AS tq
    FROM questions
    INNER JOIN category ON questions.catid = category._id
    WHERE questions.catid = $catId
""".trimIndent()
        var cursor = database?.rawQuery(sql, null)

// Call moveToFirst() to move to the first row in the result set
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 is catname and column 1 is tq; the title is the category name followed by a
            // fixed suffix.
            val catName = cursor.getString(0)
            quizTitle = "$catName अभ्यास"
            totalQuizzes = cursor.getInt(1)
            cursor.close()

            // Quiz numbers start at 1 to match realquizid in quizscore; when tq is 0 the range is
            // empty and no rows are added.
            for (i in 1..totalQuizzes) {
                val quizDetails = """
            SELECT * FROM quizscore
            WHERE catid = $catId AND realquizid = $i
            LIMIT 1
        """.trimIndent()
                val quizDetailsCursor = database!!.rawQuery(quizDetails, null)

                var qs = 0

                // A quiz with no saved row keeps score 0, and LIMIT 1 means only the first
                // matching row is read.
                if (quizDetailsCursor.moveToFirst()) {
                    // Reading score from column index 3
                    qs = quizDetailsCursor.getInt(3)
                }

                quizDetailsCursor.close()

                val quizName = "$quizTitle : $i"
                quizModels.add(QuizModel(quizName, i, qs))
            }

            val arrayAdapter = QuizAdapter(this, quizModels)
            listView?.adapter = arrayAdapter
        } else {
            // No rows returned, handle this case
            cursor?.close()
            // Reached when the database could not be opened, which leaves cursor null, or when the
            // count query returned no row; the list then gets no adapter.
            println("Error: Failed to fetch quiz details.")
        }
        if (selectedPosition > -1) {
            // setSelection scrolls the list so the previously chosen quiz is at the top.
            listView!!.setSelection(selectedPosition)
        }
        listView!!.onItemClickListener = QuizItemClickListener(this)
        val listEmpty = findViewById<LinearLayout>(R.id.listEmpty)
        // totalQuizzes is still 0 when the query failed, so the empty view also covers that case.
        if (totalQuizzes < 1) {
            listView!!.visibility = View.GONE
            listEmpty.visibility = View.VISIBLE
        } else {
            listView!!.visibility = View.VISIBLE
            listEmpty.visibility = View.GONE
        }
        // Back behaves the same as the Up button in onOptionsItemSelected.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent(
                    this@QuizListActivityNew,
                    MainCategoryActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId
        if (id == android.R.id.home) {
            val intent = Intent(this, MainCategoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
            return true
        } else if (id == R.id.about) {
            AppUtils.openAboutActivity(this)
            return true
        } else if (id == R.id.registration) {
            AppUtils.openRegistrationActivity(this)
            return true
        } else if (id == R.id.rateus) {
            AppUtils.openPlayStore(this)
            return true
        } else if (id == R.id.feedback) {
            AppUtils.sendFeedback(this)
            return true
        }

        else if (id == R.id.logout) {
            AppUtils.logout(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Property initializers run at construction in declaration order, so this list exists before
     * onCreate fills it.
     */
    val quizModels = ArrayList<QuizModel>()

    companion object {
        const val initialValue = 0
    }
}
