/*
 * Shows one quiz question from the local SQLite database, picked by category, page position and
 * slot within the page, records the chosen answer, and moves on. onCreate reads the intent extras,
 * loads the sound setting and the question row, decodes its Base64 text, and attaches
 * AnswerButtonClickListener instances indexed 0 to 3 to the four option buttons. showAnswerResult
 * stores the answer, updates the score, shows feedback and posts nextQuestionRunnable on button D
 * after 1.5 seconds. openNextQuestion then starts a fresh instance of this activity for the next
 * slot with the running score, or ResultQuizActivity after the page's last slot, and
 * returnToQuizList cancels that pending post before leaving.
 */
package com.zaltedex.rp_exam.quiz

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.DialogClickListener
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.account.InitCompleteListener
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds

import app.quiz.AnswerButtonClickListener
import app.quiz.QuizExitListener

import java.nio.charset.StandardCharsets

class QuizQuestionActivity : AppCompatActivity() {

    /**
     * Feedback players are created in onCreate, stopped and prepared again in onPause, and
     * released in onDestroy.
     */
    private var correctSoundPlayer: MediaPlayer? = null
    private var wrongSoundPlayer: MediaPlayer? = null
    private var tickSoundPlayer: MediaPlayer? = null
    private var optionButtonA: Button? = null
    private var optionButtonB: Button? = null
    private var optionButtonC: Button? = null
    private var optionButtonD: Button? = null
    private var questionText: String? = null
    private var optionOneText: String? = null
    private var optionTwoText: String? = null
    private var optionThreeText: String? = null
    private var optionFourText: String? = null
    private var questionId: String? = null
    private var imageName: String? = null
    private var pageTitle: String? = null
    private var categoryName: String? = null
    private var correctAnswer: String? = null
    /**
     * Copy of voice.status, where 1 plays feedback sounds and any other value stays silent; the
     * sound button flips it and writes it back.
     */
    private var soundEnabled: Int = 0
    /**
     * One-based page number shown in the title, so page index 2 shows as 3.
     */
    private var currentNumber: Int = 0
    private var categoryId: Int = 0
    private var subjectId: Int = 0
    /**
     * Zero-based page index within the category, passed on unchanged to the next question, the
     * result screen and the list.
     */
    private var position: Int = 0
    private var questionsPerPage: Int = 0
    /**
     * Zero-based slot within the page; it is 0 when the intent has no "qunumber" extra.
     */
    private var questionNumber: Int = 0
    /**
     * Reassigned three times in onCreate (raw count, count divided by questionsPerPage, then a
     * second count query), so afterwards it holds the category's total question count.
     */
    private var questionCount: Int = 0
    private var remainingCount: Int = 0
    /**
     * Correct answers so far on this page, handed from one question instance to the next through
     * the "score" extra.
     */
    private var score: Int = 0
    /**
     * Row offset of this question among the category's questions, used in the LIMIT 1 OFFSET
     * query.
     */
    private var questionOffset: Int = 0
    private var database: SQLiteDatabase? = null
    private var personalData: MyPersonalData? = null

    // Moves on once the answer feedback has been shown
    private val nextQuestionRunnable = Runnable { openNextQuestion() }

    /**
     * All setup happens here in order: the ad, the extras, the sound setting, the question row,
     * and then the views and listeners that depend on them.
     */
    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_question)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        MobileAds.initialize(this, InitCompleteListener(8))

        val cd = ConnectionDetector(applicationContext)
        // The ad helper is only created when online, so personalData stays null offline.
        if (cd.isConnectedToInternet) {
            personalData = MyPersonalData(this)
            personalData!!.loadAdIfConnected(this, findViewById<FrameLayout>(R.id.adView), getString(R.string.bannerAdUnitId))
        }

        // Throws if the activity starts without extras; missing int keys read as 0.
        val extras = intent.extras!!
        categoryId = extras.getInt("catid")
        subjectId = extras.getInt("subjectid")
        position = extras.getInt("position")
        questionNumber = if (intent.hasExtra("qunumber")) extras.getInt("qunumber") else 0

        score = extras.getInt("score")
        questionsPerPage = resources.getInteger(R.integer.questions_per_page)

        val questionTextView = findViewById<TextView>(R.id.textViewQuestion)
        val imageView = findViewById<ImageView>(R.id.questionImageView)
        optionButtonA = findViewById(R.id.buttonAnswerA)
        optionButtonB = findViewById(R.id.buttonAnswerB)
        optionButtonC = findViewById(R.id.buttonAnswerC)
        optionButtonD = findViewById(R.id.buttonAnswerD)

        database = AppUtils.openDatabase(this)

        // Reads the sound flag from the first voice row; an empty table leaves the cursor with no
        // row and getInt throws.
        val settingCursor = database!!.rawQuery("SELECT status  FROM voice LIMIT 1", null)
        settingCursor.moveToFirst()
        soundEnabled = settingCursor.getInt(0)
        settingCursor.close()

        // The aggregate returns one row, and the loop keeps its count and category name; with no
        // matching questions the count is 0 and the name is null.
        val countCursor = database!!.rawQuery(
            "select COUNT(questions._id), category.catname FROM questions INNER JOIN category ON questions.catid=category._id WHERE questions.catid=$categoryId", null)
        countCursor.moveToFirst()
        while (!countCursor.isAfterLast) {
            questionCount = countCursor.getInt(0)
            categoryName = countCursor.getString(1)
            countCursor.moveToNext()
        }
        countCursor.close()

        questionCount /= questionsPerPage
        // Example: position 2, questionNumber 3 and 10 per page give offset 23, the 24th question
        // in the category.
        questionOffset = questionsPerPage * position + questionNumber
        currentNumber = position + 1
        // Title is the category name, a fixed label and the one-based page number.
        pageTitle = "$categoryName अभ्यास : $currentNumber"
        (findViewById<TextView>(R.id.mypage)).text = pageTitle

        val soundToggleButton = findViewById<ImageButton>(R.id.voiceImageButton)
        if (soundEnabled == 1) {
            soundToggleButton.setImageResource(R.drawable.ic_volume_up_black_24dp)
        } else {
            soundToggleButton.setImageResource(R.drawable.ic_volume_off_black_24dp)
        }

        // Each tap flips the flag between 0 and 1, swaps the icon and, with no where clause,
        // writes the flag to every voice row.
        soundToggleButton.setOnClickListener {
            soundEnabled = if (soundEnabled == 1) 0 else 1
            if (soundEnabled == 1) {
                soundToggleButton.setImageResource(R.drawable.ic_volume_up_black_24dp)
            } else {
                soundToggleButton.setImageResource(R.drawable.ic_volume_off_black_24dp)
            }
            val cv = ContentValues()
            cv.put("status", soundEnabled)
            database!!.update("voice", cv, null, null)
        }

        // Columns are read by index: 0 id, 1 question, 2 to 5 options, 6 correct answer, 13 image
        // name. The table's column order must stay this way, and an offset past the last row
        // leaves the cursor empty, so the reads throw.
        val cursor = database!!.rawQuery("SELECT * from questions WHERE questions.catid=$categoryId LIMIT 1 OFFSET $questionOffset", null)
        cursor.moveToFirst()

        questionId = cursor.getString(0)
        questionText = cursor.getString(1)
        optionOneText = cursor.getString(2)
        optionTwoText = cursor.getString(3)
        optionThreeText = cursor.getString(4)
        optionFourText = cursor.getString(5)
        correctAnswer = cursor.getString(6)
        imageName = cursor.getString(13)

        // Question and options are stored Base64-encoded
        questionText = String(Base64.decode(questionText, Base64.DEFAULT), StandardCharsets.UTF_8)
        optionOneText = String(Base64.decode(optionOneText, Base64.DEFAULT), StandardCharsets.UTF_8)
        optionTwoText = String(Base64.decode(optionTwoText, Base64.DEFAULT), StandardCharsets.UTF_8)
        optionThreeText = String(Base64.decode(optionThreeText, Base64.DEFAULT), StandardCharsets.UTF_8)
        optionFourText = String(Base64.decode(optionFourText, Base64.DEFAULT), StandardCharsets.UTF_8)

        // The question is rendered as HTML, while the options are set as plain text.
        questionTextView.text = Html.fromHtml(questionText, Html.FROM_HTML_MODE_LEGACY)
        (findViewById<TextView>(R.id.textViewQuestionNumber)).text = (questionNumber + 1).toString()
        optionButtonA!!.text = optionOneText
        optionButtonB!!.text = optionTwoText
        optionButtonC!!.text = optionThreeText
        optionButtonD!!.text = optionFourText

        // An empty image name hides the image view, and a null name throws here. If no raw
        // resource matches the name, getIdentifier returns 0.
        if (imageName!!.isEmpty()) {
            imageView.visibility = View.GONE
            imageView.setImageResource(R.drawable.correct)
        } else {
            imageView.visibility = View.VISIBLE
            val imageResId = resources.getIdentifier(imageName, "raw", packageName)
            imageView.setImageResource(imageResId)
        }

        // Each time the question opens, its stored answer is reset to "0", so a reopened question
        // counts as unanswered until a button is chosen.
        val answerCv = ContentValues()
        answerCv.put("yourans", "0")
        database!!.update("questions", answerCv, "_id=$questionId", null)

        cursor.close()

        // MediaPlayer.create returns null when creation fails, and the later start calls use !! on
        // these players.
        correctSoundPlayer = MediaPlayer.create(this, R.raw.correctanswer)
        wrongSoundPlayer = MediaPlayer.create(this, R.raw.wronganswer)
        tickSoundPlayer = MediaPlayer.create(this, R.raw.sound)

        val totalCursor = database!!.rawQuery("SELECT COUNT(*) AS qucount FROM questions WHERE questions.catid= $categoryId", null)
        totalCursor.moveToFirst()
        questionCount = totalCursor.getInt(0)
        totalCursor.close()

        // Example: slot 3 of 10 leaves 7.
        remainingCount = questionsPerPage - questionNumber

        // Weights split the progress bar between slots done and slots left.
        val answeredParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, questionNumber.toFloat())
        val remainingParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, remainingCount.toFloat())

        val answeredLayout = findViewById<LinearLayout>(R.id.answered_question_layout)
        val remainingLayout = findViewById<LinearLayout>(R.id.remaining_question_layout)
        // The parameters are crossed: the answered layout gets weight remainingCount and the
        // remaining layout gets questionNumber, so slot 3 of 10 gives a 7:3 split.
        answeredLayout.layoutParams = remainingParams
        remainingLayout.layoutParams = answeredParams

        // Each listener receives its option index from 0 (A) to 3 (D).
        optionButtonA!!.setOnClickListener(AnswerButtonClickListener(this, 0))
        optionButtonB!!.setOnClickListener(AnswerButtonClickListener(this, 1))
        optionButtonC!!.setOnClickListener(AnswerButtonClickListener(this, 2))
        optionButtonD!!.setOnClickListener(AnswerButtonClickListener(this, 3))

        // Back events routed through the dispatcher go straight to the list, with no confirmation
        // dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                returnToQuizList()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_return, menu)
        return true
    }

    /**
     * The Up button asks for confirmation with QuizExitListener mode 1, and the other menu items
     * hand off to AppUtils.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == android.R.id.home) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirmquiz))
                .setPositiveButton(getString(R.string.yes), QuizExitListener(this, 1))
                .setNegativeButton(getString(R.string.no), DialogClickListener(1))
                .show()
            true
        } else if (itemId == R.id.nav_about) {
            AppUtils.openAboutActivity(this)
            true
        } else if (itemId == R.id.nav_privacy) {
            AppUtils.openRegistrationActivity(this)
            true
        } else if (itemId == R.id.nav_update) {
            AppUtils.openPlayStore(this)
            true
        } else if (itemId == R.id.nav_feedback) {
            AppUtils.sendFeedback(this)
            true
        } else if (itemId == R.id.nav_logout) {
            AppUtils.logout(this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * A hardware back key asks for confirmation with QuizExitListener mode 0 and consumes the
     * event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirmquiz))
                .setPositiveButton(getString(R.string.yes), QuizExitListener(this, 0))
                .setNegativeButton(getString(R.string.no), DialogClickListener(1))
                .show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reopens the list at the same category, subject and page, and cancels a pending move to the
     * next question. finish() drops this question from the back stack.
     */
    fun returnToQuizList() {
        // The runnable was posted on button D, so removing it from that same view cancels a
        // pending move.
        optionButtonD!!.removeCallbacks(nextQuestionRunnable)
        val listIntent = Intent(this@QuizQuestionActivity, QuizListActivityNew::class.java).apply {
            putExtra("catid", categoryId)
            putExtra("subjectid", subjectId)
            putExtra("position", position)
        }
        startActivity(listIntent)
        finish()
    }

    /**
     * Runs from nextQuestionRunnable. Each question is its own activity instance that finishes
     * after starting the next, so earlier questions leave no back-stack entries.
     */
    private fun openNextQuestion() {
        // The last slot of a page opens the result. With 10 per page, questionNumber 9 opens
        // ResultQuizActivity with the page's score.
        if (questionNumber + 1 < questionsPerPage) {
            val nextIntent = Intent(this@QuizQuestionActivity, QuizQuestionActivity::class.java).apply {
                putExtra("catid", categoryId)
                putExtra("subjectid", subjectId)
                putExtra("position", position)
                putExtra("qunumber", questionNumber + 1)
                putExtra("score", score)
            }
            startActivity(nextIntent)
            finish()
        } else {
            // The result screen receives the page and the score but no slot number.
            val resultIntent = Intent(this@QuizQuestionActivity, ResultQuizActivity::class.java).apply {
                putExtra("catid", categoryId)
                putExtra("subjectid", subjectId)
                putExtra("position", position)
                putExtra("score", score)
            }
            startActivity(resultIntent)
            finish()
        }
    }

    /**
     * Stores the selected answer on the question row, compares it as a string with the correct
     * answer from column 6, shows a rotating tick or cross with an optional sound, then locks the
     * options and schedules the move on.
     */
    fun showAnswerResult(view: View, selectedAnswer: String) {
        view.setBackgroundResource(R.drawable.selected_answer_button)

        val cv = ContentValues()
        cv.put("yourans", selectedAnswer)
        database!!.update("questions", cv, "_id=$questionId", null)

        if (correctAnswer == selectedAnswer) {
            score++
            val resultImageView = findViewById<ImageView>(R.id.resultimage)
            resultImageView.setImageResource(R.drawable.correct)
            resultImageView.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate)
            resultImageView.startAnimation(anim)
            if (soundEnabled == 1) {
                correctSoundPlayer!!.start()
            }
        } else {
            val resultImageView = findViewById<ImageView>(R.id.resultimage)
            resultImageView.setImageResource(R.drawable.wrong)
            resultImageView.visibility = View.VISIBLE
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate)
            resultImageView.startAnimation(anim)
            if (soundEnabled == 1) wrongSoundPlayer!!.start()
        }

        // Locking all four buttons stops a second tap from storing another answer or scoring
        // twice.
        optionButtonA!!.isEnabled = false
        optionButtonB!!.isEnabled = false
        optionButtonC!!.isEnabled = false
        optionButtonD!!.isEnabled = false

        // The 1.5 second delay leaves time for the animation and sound before this instance
        // finishes.
        optionButtonD!!.postDelayed(nextQuestionRunnable, 1500)
    }

    /**
     * Releases the three players created in onCreate.
     */
    override fun onDestroy() {
        tickSoundPlayer?.release()
        wrongSoundPlayer?.release()
        correctSoundPlayer?.release()
        super.onDestroy()
    }

    override fun onPause() {
        // Stops any feedback sound once the screen leaves the foreground, and prepares each player
        // again so that it can play when the screen returns.
        tickSoundPlayer?.run { stop(); prepare() }
        wrongSoundPlayer?.run { stop(); prepare() }
        correctSoundPlayer?.run { stop(); prepare() }
        super.onPause()
    }

    companion object {
        const val stableVersion = 0
    }
}
