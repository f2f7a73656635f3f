/*
 * Robolectric tests of sign-in, alerts, push notifications, the about menu and the home screen's
 * back handling. setUp calls startApp and keeps its Application. Tests that need a user store one
 * with signIn, then drive the activities directly and read what they started through Robolectric's
 * shadows. Screens that open after a delay are only checked once ShadowLooper or idleMainUntil has
 * advanced the main looper.
 */
package com.zaltedex.rp_exam

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.messaging.RemoteMessage
import com.zaltedex.rp_exam.account.PreRegistrationActivity
import com.zaltedex.rp_exam.alerts.AlertActivity
import com.zaltedex.rp_exam.alerts.AlertListActivity
import com.zaltedex.rp_exam.alerts.NotificationClickActivity
import com.zaltedex.rp_exam.blogs.BlogsActivity
import com.zaltedex.rp_exam.other.AboutActivity
import com.zaltedex.rp_exam.utils.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var app: android.app.Application

    @Before
    fun setUp() {
        app = startApp()
    }

    /**
     * Builds a Google ID token credential. Passing null clears its data bundle, so the credential
     * holds nothing the sign-in code can parse.
     */
    private fun googleCredential(idToken: String?) = CustomCredential(
        GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
        GoogleIdTokenCredential.Builder().setId("meera@mail.example").setIdToken("token")
            .setDisplayName("Meera").setProfilePictureUri(Uri.parse("https://photos.example/meera.png"))
            .build().data.apply { if (idToken == null) clear() }
    )

    @Test
    fun signInTapIsRefusedWithoutProviderAndHidesProgress() {
        // No credential provider exists in the test environment, so the tap fails. The progress
        // bar is shown and then hidden, and nothing is stored or started.
        val splash = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        splash.binding!!.button.performClick()
        assertEquals(View.VISIBLE, splash.binding!!.progressBar.visibility)
        assertTrue(idleMainUntil { splash.binding!!.progressBar.visibility == View.GONE })
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("", LoginUtils.getPreference("email"))
    }

    @Test
    fun googleCredentialStoresUserAndMovesOn() {
        val splash = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        // Calls the static handler directly, skipping the credential request. Email, name and
        // photo go into preferences and the saved user list at once.
        SplashLoginActivity.handleCredentialResponse(splash, GetCredentialResponse(googleCredential("token")))
        assertEquals("meera@mail.example", LoginUtils.getPreference("email"))
        assertEquals("Meera", LoginUtils.getPreference("name"))
        assertEquals("https://photos.example/meera.png", LoginUtils.getPreference("profile_photo"))
        assertEquals("Meera", AppUtils.loadUserInfoList().single().name)
        // The next screen starts only after a delay, so the looper is advanced before checking it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(PreRegistrationActivity::class.java.name, started(splash))
    }

    @Test
    fun unparsableTokenLeavesUserOnSignIn() {
        val splash = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        SplashLoginActivity.handleCredentialResponse(splash, GetCredentialResponse(googleCredential(null)))
        // A full second passes, longer than the success path's delay, and still nothing starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("", LoginUtils.getPreference("email"))
    }

    @Test
    fun storedUsernameSkipsToHome() {
        // A stored username sends the splash screen straight to MainActivity, skipping the
        // registration check.
        signIn("meera@mail.example", "meera")
        val splash = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, started(splash))
    }

    /**
     * Builds AlertActivity through its whole setup, with the extras the lambda adds.
     */
    private fun alert(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(
        AlertActivity::class.java, Intent(app, AlertActivity::class.java).apply(extras)
    ).setup().get()

    @Test
    fun alertIsShownSavedListedAndShared() {
        val activity = alert {
            putExtra("title", "Admit cards out"); putExtra("message", "Download from the portal")
            putExtra("type", "alert"); putExtra("dated", "05-12-2026"); putExtra("link", "https://portal.example")
        }
        assertEquals("Admit cards out", activity.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.alertLink).visibility)
        // sharenow starts a chooser whose EXTRA_INTENT is the share intent, carrying the title as
        // subject.
        activity.sharenow(null)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Admit cards out", share.getStringExtra(Intent.EXTRA_SUBJECT))
        // Saving shows a toast and opens AlertListActivity. The intent it started is reused below
        // to build that list.
        activity.saveAlert(null)
        assertEquals("SAVED", ShadowToast.getTextOfLatestToast())
        val listIntent = shadowOf(activity).nextStartedActivity
        assertEquals(AlertListActivity::class.java.name, listIntent.component!!.className)
        activity.okayalert(null)
        assertEquals(MainActivity::class.java.name, started(activity))

        // Row 0 of the list shows the alert saved above, with its message and link.
        val list = Robolectric.buildActivity(AlertListActivity::class.java, listIntent).setup().get()
        assertEquals(View.GONE, list.findViewById<View>(R.id.tv_no_registration_message).visibility)
        val listView = list.findViewById<ListView>(R.id.listAlertView)
        val row = listView.adapter.getView(0, null, listView)
        assertEquals("Download from the portal", row.findViewById<TextView>(R.id.message).text.toString())
        assertEquals("https://portal.example", row.findViewById<TextView>(R.id.link).text.toString())
        // Both gohome and the back press start MainActivity.
        list.gohome(null)
        assertEquals(MainActivity::class.java.name, started(list))
        list.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity::class.java.name, started(list))
        list.sharenow(null)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).nextStartedActivity.action)
    }

    @Test
    fun alertWithoutExtrasShowsDefaultsAndEmptyListSaysSo() {
        // With no extras, the title falls back to six dots and the link view is hidden.
        val activity = Robolectric.buildActivity(AlertActivity::class.java).setup().get()
        assertEquals("......", activity.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.alertLink).visibility)
        // When no alerts are saved, the list shows its empty message.
        val list = Robolectric.buildActivity(AlertListActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_no_registration_message).visibility)
    }

    /**
     * Delivers one data message to the messaging service and returns the intent behind
     * notification 0, or null if none was posted. cancelAll runs first, so a notification from an
     * earlier call cannot be returned.
     */
    private fun push(vararg data: Pair<String, String>): Intent? {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        service.onMessageReceived(RemoteMessage.Builder("topic").setData(mapOf(*data)).build())
        val shown = shadowOf(manager).getNotification(0) ?: return null
        return shadowOf(shown.contentIntent).savedIntent
    }

    @Test
    fun pushMessageTargetFollowsType() {
        // A stored email is required; without one, no notification is posted.
        signIn("meera@mail.example")
        val base = arrayOf("title" to "Exam news", "message" to "New sheet", "dated" to "06-12-2026", "link" to "")
        // Type "up" targets BlogsActivity, and the four alert-like types target AlertActivity with
        // the message as an extra. "question", or no type at all, targets
        // NotificationClickActivity.
        assertEquals(BlogsActivity::class.java.name, push(*base, "type" to "up")!!.component!!.className)
        for (type in listOf("alert", "inspirational", "other", "dailymsg")) {
            val target = push(*base, "type" to type)!!
            assertEquals(AlertActivity::class.java.name, target.component!!.className)
            assertEquals("New sheet", target.getStringExtra("message"))
        }
        assertEquals(NotificationClickActivity::class.java.name, push(*base, "type" to "question")!!.component!!.className)
        assertEquals(NotificationClickActivity::class.java.name, push(*base)!!.component!!.className)
    }

    @Test
    fun pushMessageWithoutStoredEmailShowsNothing() {
        assertNull(push("title" to "x", "message" to "y", "type" to "alert"))
    }

    @Test
    fun aboutMenuActionsAndLogout() {
        signIn("meera@mail.example", "meera")
        AppUtils.openDatabase(app)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val shadow = shadowOf(about)
        shadow.clickMenuItem(R.id.registration)
        assertEquals("com.zaltedex.rp_exam.account.RegistartionActivity", started(about))
        // From here on, Robolectric refuses intents that nothing can handle, so the rate-us web
        // intent is given a resolver first.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example_publisher"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        shadow.clickMenuItem(R.id.rateus)
        assertEquals("https", shadow.nextStartedActivity.data!!.scheme)
        // With checking on and no email app resolvable, feedback shows a toast instead of starting
        // anything.
        shadow.clickMenuItem(R.id.feedback)
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast())
        shadowOf(app).checkActivities(false)
        // With checking off, feedback starts a chooser.
        shadow.clickMenuItem(R.id.feedback)
        assertEquals(Intent.ACTION_CHOOSER, shadow.nextStartedActivity.action)
        // Logout clears the stored email, deletes the database file opened earlier and returns to
        // the splash screen.
        shadow.clickMenuItem(R.id.logout)
        assertEquals(SplashLoginActivity::class.java.name, started(about))
        assertEquals("", AppUtils.getPreference("email"))
        assertFalse(app.getDatabasePath("rpexam04212024enc.sqlite").exists())
        // Back from the about screen opens MainActivity.
        about.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainActivity::class.java.name, started(about))
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsHome() {
        signIn("meera@mail.example", "meera")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first back press only shows a toast and sets exitPending.
        home.onBackPressedDispatcher.onBackPressed()
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast())
        // After two seconds the flag has lapsed, so the next press again only warns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(home.exitPending)
        home.onBackPressedDispatcher.onBackPressed()
        assertFalse(home.isFinishing)
        // A second press inside the two-second window finishes the activity.
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
