/*
 * Drives the app's home, category, quiz list, question, result and review screens under
 * Robolectric and checks what each one shows, stores and starts. Every test starts from setUp,
 * which starts the app and signs a user in before any screen is built. The tests then seed the
 * quizscore or questions tables through the same database the screens read. A screen is built with
 * setup(), which runs it to resumed. Its effects are checked through the activities it queues to
 * start, its dialogs, and the rows and remote scores it writes. Timed steps, such as the feedback
 * pause after an answer, only run when the test advances the main looper.
 */
package com.zaltedex.rp_exam

import android.content.ContentValues
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.category.QuestionsActivity
import com.zaltedex.rp_exam.quiz.QuizListActivityNew
import com.zaltedex.rp_exam.quiz.QuizQuestionActivity
import com.zaltedex.rp_exam.quiz.ResultQuizActivity
import hotchemi.android.rate.AppRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit
import android.app.AlertDialog as FrameworkAlertDialog

/**
 * Each test gets its own Robolectric application, so rows inserted in one test are not assumed to
 * be present in another.
 */
@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * Set in setUp and used to build intents and read resources; it must not be touched before
     * setUp has run.
     */
    private lateinit var app: android.app.Application

    @Before
    fun setUp() {
        app = startApp()
        // Signing in first gives every screen a user, so the home screen can greet by name and the
        // quiz can upload under that email.
        signIn("asha@mail.example", "asha")
    }

    /**
     * The !! makes a test fail at once if the database cannot be opened, rather than failing later
     * on a null cursor.
     */
    private fun db() = AppUtils.openDatabase(app)!!

    /**
     * Returns the answer letter of the question at the given offset within a category, in stored
     * row order; the quiz tests use offset 10 + n for question n of the second quiz, because each
     * quiz covers ten consecutive questions.
     */
    private fun answerOf(catId: Int, offset: Int): String =
        db().rawQuery("SELECT ans FROM questions WHERE catid=$catId LIMIT 1 OFFSET $offset", null)
            .use { it.moveToFirst(); it.getString(0) }

    /**
     * setup() runs create, start and resume, so the returned screen already shows its first
     * question.
     */
    private fun question(intent: Intent) = Robolectric.buildActivity(QuizQuestionActivity::class.java, intent).setup().get()

    /**
     * The position is zero-based while realquizid is one-based: position 1 is saved as quiz 2, and
     * position 0 as quiz 1.
     */
    private fun quizIntent(catId: Int, position: Int) =
        Intent(app, QuizQuestionActivity::class.java).putExtra("catid", catId).putExtra("position", position)

    /**
     * An unknown letter makes the map lookup null and the !! throws, so callers must pass one of
     * a, b, c or d.
     */
    private fun option(activity: QuizQuestionActivity, letter: String): Button = activity.findViewById(
        mapOf("a" to R.id.buttonAnswerA, "b" to R.id.buttonAnswerB, "c" to R.id.buttonAnswerC, "d" to R.id.buttonAnswerD)[letter]!!
    )

    @Test
    fun homeShowsUserTotalAndOpensCategoriesThroughInterstitial() {
        // A single score of 7 makes the expected total on the home screen easy to trace: "Total
        // score: 7".
        db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES (1, 1, 7, '01-12-2026')")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Welcome, asha", home.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals("Total score: 7", home.findViewById<TextView>(R.id.total_score).text.toString())
        assertEquals("1.0", home.findViewById<TextView>(R.id.app_version).text.toString())
        assertEquals("yes", AppUtils.getPreference("regId"))
        // The interstitial only loads after queued main-thread work runs, so the looper is idled
        // before checking it.
        ShadowLooper.idleMainLooper()
        assertNotNull(home.interstitialAd)
        home.findViewById<View>(R.id.btn_main_categories).performClick()
        assertEquals(MainCategoryActivity::class.java.name, started(home))
        // After the click shows the current ad, a new one must be loaded, which again needs the
        // looper to run.
        ShadowLooper.idleMainLooper()
        assertNotNull("the next interstitial is loaded", home.interstitialAd)
    }

    @Test
    fun homeWithoutUserGreetsGuestAndOpensSignIn() {
        // Clearing the preferences removes the sign-in from setUp, so the home screen has no user
        // and sends the guest to sign in.
        AppUtils.preferences!!.edit().clear().commit()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Welcome, Guest", home.findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals(SplashLoginActivity::class.java.name, started(home))
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(home)
        // Drops anything queued during setup, so each click below is matched with the activity it
        // starts, in order.
        shadow.clearNextStartedActivities()
        home.findViewById<View>(R.id.btn_blogs).performClick()
        assertEquals("com.zaltedex.rp_exam.blogs.BlogsActivity", started(home))
        home.findViewById<View>(R.id.btn_bookmark).performClick()
        assertEquals("com.zaltedex.rp_exam.alerts.AlertListActivity", started(home))
        home.findViewById<View>(R.id.btn_wrong_answers).performClick()
        // This button shares through a chooser instead of opening an app screen, so only the
        // intent action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadow.nextStartedActivity.action)
        home.findViewById<View>(R.id.btn_scoreboard).performClick()
        // This button opens a market URI, so only the scheme is checked.
        assertEquals("market", shadow.nextStartedActivity.data!!.scheme)
        home.findViewById<View>(R.id.btn_about).performClick()
        assertEquals("com.zaltedex.rp_exam.other.AboutActivity", started(home))
    }

    @Test
    fun categoriesShowCountsNewBadgeAndOpenQuizList() {
        db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES (1, 1, 6, '01-12-2026')")
        // With zero install days and a single launch required, the rating dialog is due on the
        // first launch of the category screen.
        AppRate.with(app).setInstallDays(0).setLaunchTimes(1)
        val categories = Robolectric.buildActivity(MainCategoryActivity::class.java).setup().get()
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
        val list = categories.findViewById<ListView>(R.id.categorylist)
        assertEquals(3, list.adapter.count)
        // Views have no size until a layout pass, so the list is laid out before its height and
        // child count are checked.
        layOut(categories)
        assertTrue(list.height > 0 && list.childCount == 3)
        // Passing null as the convertView builds a fresh row each time, so no state leaks between
        // rows.
        fun row(i: Int) = list.adapter.getView(i, null, list)
        fun text(v: View, id: Int) = v.findViewById<TextView>(id)
        val gk = row(0)
        assertEquals("Rajasthan GK", text(gk, R.id.catnamedb).text.toString())
        assertEquals("2 अभ्यास पत्र (25 प्रश्न)", text(gk, R.id.practice).text.toString())
        assertEquals(" 3 New", text(gk, R.id.new_text).text.toString())
        // The seeded score of 6 becomes the filled weight and 14 the rest, that is 20 questions
        // across the category's two full practice papers (6 + 14).
        assertEquals(6f, (gk.findViewById<View>(R.id.progress_score).layoutParams as android.widget.LinearLayout.LayoutParams).weight)
        assertEquals(14f, (gk.findViewById<View>(R.id.progress_unattempted).layoutParams as android.widget.LinearLayout.LayoutParams).weight)
        assertEquals(View.GONE, text(row(1), R.id.new_text).visibility)
        val hindi = row(2)
        assertEquals("All topics", text(hindi, R.id.practice).text.toString())
        assertEquals(View.GONE, hindi.findViewById<View>(R.id.practicetxt).visibility)
        // Row 0 is bound into the category-3 row, whose practicetxt is hidden, to prove that a
        // recycled view gets the label shown again.
        assertEquals(View.VISIBLE, list.adapter.getView(0, hindi, list).findViewById<View>(R.id.practicetxt).visibility)
        shadowOf(list).performItemClick(1)
        val next = shadowOf(categories).nextStartedActivity
        assertEquals(QuizListActivityNew::class.java.name, next.component!!.className)
        // The clicked row is index 1, which is category id 2, so ids run one above the row index
        // here.
        assertEquals(2, next.getIntExtra("catid", 0))
    }

    @Test
    fun quizListShowsScoresBadgesAndOpensQuiz() {
        db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES (2, 1, 8, '01-12-2026')")
        val list = Robolectric.buildActivity(
            QuizListActivityNew::class.java, Intent(app, QuizListActivityNew::class.java).putExtra("catid", 1)
        ).setup().get()
        val view = list.findViewById<ListView>(R.id.quizlistview)
        assertEquals(2, view.adapter.count)
        val second = view.adapter.getView(1, null, view)
        assertEquals("Rajasthan GK अभ्यास : 2", second.findViewById<TextView>(R.id.quizitemname).text.toString())
        // A score of 8 out of 10 questions shows as 80% and earns badge3.
        assertEquals("80%", second.findViewById<TextView>(R.id.quizscore).text.toString())
        assertEquals(R.drawable.badge3, shadowOf(second.findViewById<android.widget.ImageView>(R.id.quizimage).drawable).createdFromResId)
        assertEquals("0%", view.adapter.getView(0, null, view).findViewById<TextView>(R.id.quizscore).text.toString())
        layOut(list)
        fun barWidths(row: Int) = view.getChildAt(row).let { it.findViewById<View>(R.id.correct).width to it.findViewById<View>(R.id.wrong).width }
        val (correct, rest) = barWidths(1)
        // The correct bar should be four times the wrong bar (8 to 2); the allowance of 4 pixels
        // absorbs rounding from the layout weights.
        assertTrue(rest > 0 && Math.abs(correct - 4 * rest) <= 4)
        assertEquals(0, barWidths(0).first)
        shadowOf(view).performItemClick(1)
        val next = shadowOf(list).nextStartedActivity
        assertEquals(QuizQuestionActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("catid", 0))
        assertEquals(1, next.getIntExtra("position", -1))
        // The about menu item and the back press are both checked on the same screen after the row
        // click.
        shadowOf(list).clickMenuItem(R.id.about)
        assertEquals("com.zaltedex.rp_exam.other.AboutActivity", started(list))
        list.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainCategoryActivity::class.java.name, started(list))
    }

    @Test
    fun quizBadgeBandsFollowThePercentage() {
        // Category 1 gets scores 5 and 6 and category 2 gets 9 and 10, so each percentage band is
        // reached once.
        for ((quiz, score) in listOf(1 to 5, 2 to 6)) db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES ($quiz, 1, $score, '')")
        for ((quiz, score) in listOf(1 to 9, 2 to 10)) db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES ($quiz, 2, $score, '')")
        fun badges(catId: Int) = Robolectric.buildActivity(
            QuizListActivityNew::class.java, Intent(app, QuizListActivityNew::class.java).putExtra("catid", catId)
        ).setup().get().findViewById<ListView>(R.id.quizlistview).let { list ->
            (0 until 2).map { shadowOf(list.adapter.getView(it, null, list).findViewById<android.widget.ImageView>(R.id.quizimage).drawable).createdFromResId }
        }
        // 50% maps to badge0 and 60% to badge2.
        assertEquals(listOf(R.drawable.badge0, R.drawable.badge2), badges(1))
        // 90% maps to badge3 and 100% to firsticon.
        assertEquals(listOf(R.drawable.badge3, R.drawable.firsticon), badges(2))
    }

    @Test
    fun quizListOfACategoryWithoutAFullQuizShowsEmptyView() {
        val list = Robolectric.buildActivity(
            QuizListActivityNew::class.java, Intent(app, QuizListActivityNew::class.java).putExtra("catid", 3)
        ).setup().get()
        // Category 3 has no full quiz, so the list is hidden and the empty view is shown in its
        // place.
        assertEquals(View.GONE, list.findViewById<View>(R.id.quizlistview).visibility)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.listEmpty).visibility)
    }

    @Test
    fun playingAFullQuizShowsResultSavesAndUploadsScore() {
        // Position 1 of category 2 is its second quiz, saved as realquizid 2 and uploaded under
        // the key "2/2".
        var activity = question(quizIntent(2, 1))
        var right = 0
        for (n in 0 until 10) {
            assertEquals((n + 1).toString(), activity.findViewById<TextView>(R.id.textViewQuestionNumber).text.toString())
            assertEquals(true, activity.findViewById<TextView>(R.id.textViewQuestion).text.startsWith("What is "))
            val ans = answerOf(2, 10 + n)
            // Questions 0, 3, 6 and 9 are answered with the first letter that is not the right
            // one, so exactly 6 of 10 are right.
            val pick = if (n % 3 == 0) "abcd".first { it.toString() != ans }.toString() else ans
            if (pick == ans) right++
            option(activity, pick).performClick()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resultimage).visibility)
            // The next question only starts after the feedback pause, so the looper is advanced by
            // 1500 ms.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
            val next = shadowOf(activity).nextStartedActivity
            if (n < 9) {
                // Each following question is started with the running score in its intent, and
                // that screen is built from this intent.
                assertEquals(right, next.getIntExtra("score", -1))
                activity = question(next)
            } else {
                assertEquals(ResultQuizActivity::class.java.name, next.component!!.className)
                val result = Robolectric.buildActivity(ResultQuizActivity::class.java, next).setup().get()
                assertEquals("Your score: $right / 10", result.findViewById<TextView>(R.id.result_score).text.toString())
            }
        }
        db().rawQuery("SELECT score FROM quizscore WHERE catid=2 AND realquizid=2", null).use {
            it.moveToFirst(); assertEquals(right, it.getInt(0))
        }
        // The upload is read back from the server's score map, keyed by the user's email and then
        // by "catid/quizid".
        assertEquals(right.toString(), server.scores["asha@mail.example"]!!["2/2"]!!["quizscore"])
        val quizList = Robolectric.buildActivity(
            QuizListActivityNew::class.java, Intent(app, QuizListActivityNew::class.java).putExtra("catid", 2)
        ).setup().get().findViewById<ListView>(R.id.quizlistview)
        // With 6 right, the quiz list shows 60%, which is right times 10.
        assertEquals("${right * 10}%", quizList.adapter.getView(1, null, quizList).findViewById<TextView>(R.id.quizscore).text.toString())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Total score: $right", home.findViewById<TextView>(R.id.total_score).text.toString())
    }

    @Test
    fun wrongAnswerIsMarkedWithSoundOffAndSoundToggleIsStored() {
        val activity = question(quizIntent(1, 0))
        // Switching sound off writes status 0 to the voice table, which the next question screen
        // reads back.
        activity.findViewById<View>(R.id.voiceImageButton).performClick()
        db().rawQuery("SELECT status FROM voice", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        val ans = answerOf(1, 0)
        option(activity, "abcd".first { it.toString() != ans }.toString()).performClick()
        val mark = activity.findViewById<android.widget.ImageView>(R.id.resultimage)
        assertEquals(View.VISIBLE, mark.visibility)
        assertEquals(R.drawable.wrong, shadowOf(mark.drawable).createdFromResId)
        // After a pick all options are disabled, including the right one, so a second answer
        // cannot be made.
        assertEquals(false, option(activity, ans).isEnabled)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // Only a wrong answer was given, so the running score passed on stays 0.
        assertEquals(0, shadowOf(activity).nextStartedActivity.getIntExtra("score", -1))
        val next = question(quizIntent(1, 0)).findViewById<android.widget.ImageButton>(R.id.voiceImageButton)
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(next.drawable).createdFromResId)
    }

    @Test
    fun questionWithImageShowsIt() {
        // Question 0 of the third quiz in category 1 carries an image, so it is loaded from the
        // raw resource named q_map.
        val activity = question(quizIntent(1, 2).putExtra("qunumber", 0))
        val image = activity.findViewById<android.widget.ImageView>(R.id.questionImageView)
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(app.resources.getIdentifier("q_map", "raw", app.packageName), shadowOf(image.drawable).createdFromResId)
        assertEquals(View.GONE, question(quizIntent(1, 0)).findViewById<View>(R.id.questionImageView).visibility)
    }

    @Test
    fun backKeyAndUpAskBeforeLeaving() {
        val activity = question(quizIntent(2, 0))
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog() as FrameworkAlertDialog
        assertEquals("Do you want to leave this quiz?", shadowOf(dialog).message.toString())
        // Cancelling the leave dialog must keep the quiz open, so nothing may be started.
        dialog.getButton(FrameworkAlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        (ShadowDialog.getLatestDialog() as FrameworkAlertDialog).getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming from the up button returns to the quiz list and finishes the question screen.
        assertEquals(QuizListActivityNew::class.java.name, started(activity))
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun soundPlaysAfterResumeAndLeavingDuringFeedbackStopsTheQuiz() {
        // The controller is kept so the test can drive pause, resume, stop and destroy itself.
        val controller = Robolectric.buildActivity(QuizQuestionActivity::class.java, quizIntent(2, 0)).setup()
        val activity = controller.get()
        fun player(name: String) = shadowOf(QuizQuestionActivity::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(activity) as android.media.MediaPlayer)
        // A player in a state that can't start goes to ERROR, as on a device.
        player("correctSoundPlayer").setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Pausing and resuming before answering checks that the sound players can still start
        // after a resume.
        controller.pause().resume()
        // The right answer is picked so the correct-answer sound plays and must reach STARTED.
        option(activity, answerOf(2, 0)).performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, player("correctSoundPlayer").state)
        shadowOf(activity).clickMenuItem(android.R.id.home)
        (ShadowDialog.getLatestDialog() as FrameworkAlertDialog).getButton(FrameworkAlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(QuizListActivityNew::class.java.name, started(activity))
        // Leaving during the feedback pause must cancel the pending move to the next question, so
        // nothing starts once the pause has elapsed.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Destroying the screen must release its players, which moves the wrong-answer player to
        // END.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, player("wrongSoundPlayer").state)
    }

    @Test
    fun savingAResultTwiceUpdatesTheRow() {
        fun result(score: Int) = Robolectric.buildActivity(
            ResultQuizActivity::class.java,
            Intent(app, ResultQuizActivity::class.java).putExtra("catid", 1).putExtra("position", 0).putExtra("score", score)
        ).setup().get()
        // Saving a score for the same quiz twice must update the first row, not add a second one.
        result(4)
        val activity = result(9)
        db().rawQuery("SELECT COUNT(*), MAX(score) FROM quizscore WHERE catid=1 AND realquizid=1", null).use {
            // A single row with score 9 shows that the second save replaced the first.
            it.moveToFirst(); assertEquals(1, it.getInt(0)); assertEquals(9, it.getInt(1))
        }
        activity.findViewById<View>(R.id.btn_quiz_list).performClick()
        val toList = shadowOf(activity).nextStartedActivity
        assertEquals(QuizListActivityNew::class.java.name, toList.component!!.className)
        assertEquals(1, toList.getIntExtra("catid", 0))
        // Both the done and the quiz-list buttons lead to the quiz list, while review opens the
        // question review.
        activity.findViewById<View>(R.id.btn_done).performClick()
        assertEquals(QuizListActivityNew::class.java.name, started(activity))
        activity.findViewById<View>(R.id.btn_review).performClick()
        assertEquals(QuestionsActivity::class.java.name, started(activity))
    }

    @Test
    fun reviewMarksRightAndWrongAnswersAndExplanations() {
        val ans = answerOf(1, 0)
        val wrong = "abcd".first { it.toString() != ans }.toString()
        // Storing a wrong letter as the user's answer for question 1 gives the review a right, a
        // wrong and an unmarked option.
        db().execSQL("UPDATE questions SET yourans=? WHERE _id=1", arrayOf(wrong))
        val review = Robolectric.buildActivity(
            QuestionsActivity::class.java, Intent(app, QuestionsActivity::class.java).putExtra("catid", 1).putExtra("position", 0)
        ).setup().get()
        val list = review.findViewById<ListView>(R.id.questionslist)
        assertEquals(10, list.adapter.count)
        val first = list.adapter.getView(0, null, list)
        assertEquals("1. What is the capital of Rajasthan?", first.findViewById<TextView>(R.id.question).text.toString())
        val ids = mapOf("a" to R.id.option1, "b" to R.id.option2, "c" to R.id.option3, "d" to R.id.option4)
        // Index 2 of compoundDrawables is the drawable on the right of the option text, where the
        // review puts its mark.
        fun icon(row: View, letter: String) = row.findViewById<TextView>(ids[letter]!!).compoundDrawables[2]
        assertEquals(R.drawable.correct, shadowOf(icon(first, ans)).createdFromResId)
        assertEquals(R.drawable.wrong, shadowOf(icon(first, wrong)).createdFromResId)
        // The letter that is neither right nor chosen carries no mark at all.
        assertNull(icon(first, "abcd".first { it.toString() != ans && it.toString() != wrong }.toString()))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.explanation_ll).visibility)
        // Only the first question has an explanation, so its block is shown and the second
        // question's is hidden.
        assertEquals(View.GONE, list.adapter.getView(1, null, list).findViewById<View>(R.id.explanation_ll).visibility)
    }
}
