/*
 * Robolectric tests of the screens and workers that talk to a test server. They cover
 * pre-registration routing and score sync, the profile form, blogs and their cache, the question
 * download, score uploads and the Volley request queue. setUp empties the server's registrations
 * and scores so no test sees another's data. Helpers read quizscore straight from the local
 * database, run MyJobWorker synchronously with the input keys ResultQuizActivity sends, and wait
 * out the routing screen's delay. Counts such as three blog posts and three questions above id 51
 * are what the test server answers with.
 */
package com.zaltedex.rp_exam

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zaltedex.rp_exam.alerts.QuestionDownloadListener
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.android.volley.toolbox.StringRequest
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.zaltedex.rp_exam.account.PreRegistrationActivity
import com.zaltedex.rp_exam.account.RegistartionActivity
import com.zaltedex.rp_exam.alerts.NotificationClickActivity
import com.zaltedex.rp_exam.blogs.Blog
import com.zaltedex.rp_exam.blogs.BlogActivity
import com.zaltedex.rp_exam.blogs.BlogsActivity
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.dbhelper.AppController
import com.zaltedex.rp_exam.service.MyJobWorker
import org.json.JSONArray
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var app: android.app.Application
    private val email = "ravi@mail.example"

    @Before
    fun setUp() {
        app = startApp()
        server.registrations.clear()
        server.scores.clear()
    }

    private fun db() = AppUtils.openDatabase(app)!!

    /**
     * Returns null when the category and quiz number have no row, so a missing score can be told
     * apart from 0.
     */
    private fun score(catId: Int, quiz: Int): Int? =
        db().rawQuery("SELECT score FROM quizscore WHERE catid=$catId AND realquizid=$quiz", null)
            .use { if (it.moveToFirst()) it.getInt(0) else null }

    /** Runs the routing screen's two-second wait, then until it has opened the next screen. */
    private fun routed(activity: PreRegistrationActivity): Intent {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Waits past the two seconds until a start is recorded, then consumes and returns it, so
        // each call sees only the next screen.
        assertTrue(idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null })
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Runs the upload worker synchronously and returns its Result, without any WorkManager
     * scheduling.
     */
    private fun postScore(catId: Int, quiz: Int, score: Int) =
        TestListenableWorkerBuilder<MyJobWorker>(app).setInputData(
            workDataOf("email" to email, "quizscore" to score, "catid" to catId, "realquizid" to quiz, "todays" to "02-12-2026")
        ).build().doWork()

    @Test
    fun preRegistrationSyncsScoresAndUserThenOpensHome() {
        signIn(email)
        // Stores a local score of 2 for category 1, quiz 1, which the server's 9 for the same quiz
        // must replace.
        db().execSQL("INSERT INTO quizscore (realquizid, catid, score, datequiz) VALUES (1, 1, 2, '01-12-2026')")
        postScore(1, 1, 9)
        postScore(2, 2, 5)
        registerOnServer(user(email, "ravi"))
        val activity = Robolectric.buildActivity(PreRegistrationActivity::class.java).setup().get()
        // Sync is finished once the server-only score for category 2, quiz 2 is local and the
        // server's username has replaced the local user's.
        assertTrue(idleMainUntil { score(2, 2) == 5 && AppUtils.loadUserInfoList()[0].username == "ravi" })
        assertEquals(9, score(1, 1))
        // Only two rows exist, so the shared quiz was updated in place rather than added a second
        // time.
        db().rawQuery("SELECT COUNT(*) FROM quizscore", null).use { it.moveToFirst(); assertEquals(2, it.getInt(0)) }
        // Nothing opens before the two-second wait.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(MainActivity::class.java.name, routed(activity).component!!.className)
        assertEquals("done", AppUtils.getPreference("registrationinfo"))
        // No local copy of the user, and the server's answer comes after the two seconds.
        AppUtils.saveUserInfoList(emptyList())
        // Only create() runs here, and routing still ends at MainActivity.
        val slow = Robolectric.buildActivity(PreRegistrationActivity::class.java).create().get()
        assertEquals(MainActivity::class.java.name, routed(slow).component!!.className)
    }

    @Test
    fun preRegistrationWithoutUsernameOpensRegistrationAndWithoutEmailSignIn() {
        signIn(email)
        val activity = Robolectric.buildActivity(PreRegistrationActivity::class.java).setup().get()
        // A signed-in user with no username, and none on the cleared server, is sent to the
        // registration form.
        assertEquals(RegistartionActivity::class.java.name, routed(activity).component!!.className)
        // With preferences cleared there is no email, and the splash screen opens without the
        // routing delay.
        AppUtils.preferences!!.edit().clear().commit()
        val signedOut = Robolectric.buildActivity(PreRegistrationActivity::class.java).setup().get()
        assertEquals(SplashLoginActivity::class.java.name, started(signedOut))
    }

    @Test
    fun newUserSignsInFillsProfileAndReachesHome() {
        val splash = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        val token = GoogleIdTokenCredential.Builder().setId(email).setIdToken("token").setDisplayName("Ravi Kumar")
            .setProfilePictureUri(Uri.parse("https://photos.example/ravi.png")).build()
        // Takes the same path a real credential would. The intent it starts is then used to build
        // the routing screen.
        SplashLoginActivity.handleCredentialResponse(splash, GetCredentialResponse(
            CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, token.data)))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val routing = Robolectric.buildActivity(PreRegistrationActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Two toasts are awaited before the server's not-found message is checked.
        assertTrue(idleMainUntil { ShadowToast.shownToastCount() >= 2 })
        assertTrue(ShadowToast.showedToast("No register user found"))
        val formIntent = routed(routing)
        assertEquals(RegistartionActivity::class.java.name, formIntent.component!!.className)

        val form = Robolectric.buildActivity(RegistartionActivity::class.java, formIntent).setup().get()
        // The form starts with the display name as the username.
        assertEquals("Ravi Kumar", form.findViewById<EditText>(R.id.username).text.toString())
        form.findViewById<EditText>(R.id.username).setText("ravi_k")
        form.findViewById<EditText>(R.id.phone).setText("9876543210")
        // Selects the sixth district and the second kshetra button; the server must receive the
        // district text and the button's index.
        form.findViewById<Spinner>(R.id.spinner).setSelection(5)
        form.findViewById<RadioGroup>(R.id.btngrp2).check(form.findViewById<RadioGroup>(R.id.btngrp2).getChildAt(1).id)
        form.findViewById<View>(R.id.btnsubmit).performClick()
        // Submitting shows the progress bar at once, before the server answers.
        assertEquals(View.VISIBLE, form.findViewById<ProgressBar>(R.id.progressbar).visibility)
        assertTrue(idleMainUntil { ShadowToast.showedToast("Profile saved") })
        // The server copy holds the edited username but keeps the original display name.
        val saved = server.registrations[email]!!
        assertEquals("ravi_k", saved["username"].asString)
        assertEquals("Ravi Kumar", saved["name"].asString)
        assertEquals("Kota", saved["district"].asString)
        assertEquals("1", saved["kshetra"].asString)
        // The local user list takes the new username too, and a Congrats dialog follows.
        assertEquals("ravi_k", AppUtils.loadUserInfoList()[0].username)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Congrats", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // A fresh routing screen now finds a username and opens MainActivity, which greets the new
        // username.
        val next = Robolectric.buildActivity(PreRegistrationActivity::class.java).setup().get()
        val homeIntent = routed(next)
        assertEquals(MainActivity::class.java.name, homeIntent.component!!.className)
        val home = Robolectric.buildActivity(MainActivity::class.java, homeIntent).setup().get()
        assertEquals("Welcome, ravi_k", home.findViewById<TextView>(R.id.user_name).text.toString())
    }

    @Test
    fun profileRefusedByServerToastsAndKeepsLocalUser() {
        // An empty email makes the server refuse the profile. Its message is shown as a toast, the
        // local username stays empty and no dialog appears.
        signIn("")
        val form = Robolectric.buildActivity(RegistartionActivity::class.java).setup().get()
        form.findViewById<View>(R.id.btnsubmit).performClick()
        assertTrue(idleMainUntil { ShadowToast.getLatestToast() != null })
        assertEquals("An email is required", ShadowToast.getTextOfLatestToast())
        assertEquals("", AppUtils.loadUserInfoList()[0].username)
        assertNull(ShadowDialog.getLatestDialog())
        // Both back and the Up button lead from the form to the splash screen.
        form.onBackPressedDispatcher.onBackPressed()
        assertEquals(SplashLoginActivity::class.java.name, started(form))
        shadowOf(form).clickMenuItem(android.R.id.home)
        assertEquals(SplashLoginActivity::class.java.name, started(form))
    }

    @Test
    fun blogsAreFetchedCachedAndOpened() {
        val blogs = Robolectric.buildActivity(BlogsActivity::class.java).setup().get()
        val list = blogs.findViewById<RecyclerView>(R.id.blogslist)
        // Three posts arrive from the server, and the raw list is cached in preferences under
        // BlogsList.
        assertTrue(idleMainUntil { list.adapter?.itemCount == 3 })
        assertTrue(AppUtils.preferences!!.getString("BlogsList", "")!!.contains("Exam dates announced"))
        // Measured and laid out by hand so the RecyclerView creates a view holder for position 0.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(blogs).nextStartedActivity
        assertEquals(BlogActivity::class.java.name, open.component!!.className)
        assertEquals("10-12-2026", open.getStringExtra("date"))
        val post = Robolectric.buildActivity(BlogActivity::class.java, open).setup().get()
        assertEquals("Exam dates announced", post.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("The written exam is planned for March.\nAdmit cards follow two weeks before.",
            post.findViewById<TextView>(R.id.blogcontent).text.toString())
        // With no image extra the image view is hidden; an image URL on the test server makes it
        // visible.
        assertEquals(View.GONE, post.findViewById<View>(R.id.blogimg).visibility)
        val withImage = Robolectric.buildActivity(BlogActivity::class.java, Intent(open).putExtra("image", server.baseUrl() + "img.png")).setup().get()
        assertEquals(View.VISIBLE, withImage.findViewById<View>(R.id.blogimg).visibility)
        shadowOf(post).clickMenuItem(R.id.about)
        assertEquals("com.zaltedex.rp_exam.other.AboutActivity", started(post))
    }

    @Test
    fun freshBlogCacheIsShownWithoutFetchAndStaleOneIsFetched() {
        fun blogs() = Robolectric.buildActivity(BlogsActivity::class.java).setup().get()
        // One post is cached, so a screen that skips the fetch shows exactly one row.
        AppUtils.updateBlogList(listOf(Blog(1, "Cached post", "Kept", "", "01-12-2026", "", "", "1", "")))
        // Stamped ahead, so the cache stays within its 500 ms however slow the run.
        AppUtils.savePreference("blogslist_time", (System.currentTimeMillis() + 60_000).toString())
        val fresh = blogs()
        // A fetch shows the progress bar until its answer replaces the list.
        assertEquals(View.GONE, fresh.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(1, fresh.findViewById<RecyclerView>(R.id.blogslist).adapter?.itemCount)
        // A time of 0 makes the cache stale, so the next screen fetches and ends with the server's
        // three posts.
        AppUtils.savePreference("blogslist_time", "0")
        val list = blogs().findViewById<RecyclerView>(R.id.blogslist)
        assertTrue(idleMainUntil { list.adapter?.itemCount == 3 })
    }

    @Test
    fun questionDownloadInsertsNewQuestionsAndOpensCategories() {
        val prefs = app.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
        // With the saved counter at 40, the listener must move it: lastquid becomes 40 and
        // lastquidnow becomes the activity's maxId, 54 here.
        prefs.edit().putInt("lastquidnow", 40).commit()
        // The activity's own setup triggers the download, and the test only waits for the category
        // screen to start.
        val activity = Robolectric.buildActivity(NotificationClickActivity::class.java).setup().get()
        assertTrue(idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(MainCategoryActivity::class.java.name, started(activity))
        // Three new rows above id 51, all stored with status 0.
        db().rawQuery("SELECT COUNT(*), SUM(status) FROM questions WHERE _id > 51", null).use {
            it.moveToFirst(); assertEquals(3, it.getInt(0)); assertEquals(0, it.getInt(1))
        }
        db().rawQuery("SELECT updationdate FROM updation_info WHERE id=1", null).use {
            // Formatted the same way as in the listener, with the default locale.
            it.moveToFirst(); assertEquals(java.text.SimpleDateFormat("dd-MM-yyyy").format(java.util.Date()), it.getString(0))
        }
        assertEquals(40, prefs.getInt("lastquid", 0))
        assertEquals(54, prefs.getInt("lastquidnow", 0))
        val categories = Robolectric.buildActivity(MainCategoryActivity::class.java).setup().get()
        val list = categories.findViewById<android.widget.ListView>(R.id.categorylist)
        // The first category's row reports four new questions.
        assertEquals(" 4 New", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.new_text).text.toString())
    }

    @Test
    fun malformedDownloadToastsAndEmptyOneStays() {
        // get() skips the lifecycle, so no download starts and the database is set by hand.
        val activity = Robolectric.buildActivity(NotificationClickActivity::class.java).get()
        activity.database = db()
        // An empty array starts nothing and shows no toast.
        QuestionDownloadListener(activity, 0).onResponse(JSONArray())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())
        // An object missing most keys makes getString throw before the insert: a toast appears,
        // and no row with id 70 exists.
        QuestionDownloadListener(activity, 0).onResponse(JSONArray("""[{"id":"70","question":"eA=="}]"""))
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        db().rawQuery("SELECT COUNT(*) FROM questions WHERE _id = 70", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    @Test
    fun scoreUploadSucceedsOrRetries() {
        // A good upload succeeds, and the server keeps the score as text under category/quiz.
        assertEquals(ListenableWorker.Result.success(), postScore(3, 1, 4))
        assertEquals("4", server.scores[email]!!["3/1"]!!["quizscore"])
        // Without realquizid the worker asks to be retried.
        val noQuizNumber = TestListenableWorkerBuilder<MyJobWorker>(app)
            .setInputData(workDataOf("email" to email, "quizscore" to 4, "catid" to 3, "todays" to "x")).build()
        assertEquals(ListenableWorker.Result.retry(), noQuizNumber.doWork())
        val base = System.getProperty("api.base.url")
        // Binds a free local port and closes it at once, so calls to it are refused and the worker
        // retries. The old base URL is restored even if the assertion fails.
        val closed = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty("api.base.url", "http://127.0.0.1:$closed/apis/")
        try {
            assertEquals(ListenableWorker.Result.retry(), postScore(3, 2, 4))
        } finally {
            System.setProperty("api.base.url", base)
        }
    }

    @Test
    fun requestQueueTagsAndCancels() {
        val controller = AppController.instance!!
        // The queue is stopped so queued requests are not dispatched and can still be cancelled.
        controller.requestQueue.stop()
        var answered = false
        fun request() = StringRequest(server.baseUrl() + "updates_api.php", { answered = true }, { answered = true })
        val tagged = request()
        controller.addToRequestQueue(tagged, "blogs")
        assertEquals("blogs", tagged.tag)
        val untagged = request()
        // An empty tag falls back to "AppController", as does the overload without a tag below.
        controller.addToRequestQueue(untagged, "")
        assertEquals("AppController", untagged.tag)
        // Cancelling by tag affects only requests carrying that tag.
        controller.cancelPendingRequests("blogs")
        assertTrue(tagged.isCanceled && !untagged.isCanceled)
        controller.cancelPendingRequests(untagged.tag)
        assertTrue(untagged.isCanceled)
        // Restarted so the untagged request below is really sent and one of its listeners runs.
        controller.requestQueue.start()
        val plain = request()
        controller.addToRequestQueue(plain)
        assertEquals("AppController", plain.tag)
        assertTrue(idleMainUntil { answered })
    }
}
