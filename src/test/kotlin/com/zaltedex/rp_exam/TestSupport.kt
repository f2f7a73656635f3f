/*
 * Prepares a Robolectric test as a device start would and gives tests shortcuts to the app's
 * state. startApp starts the shared local server, sets up WorkManager, media and the credential
 * service, and initializes AppUtils and LoginUtils, which signIn then writes through. The other
 * helpers seed registrations on that server, drive the paused main looper, read started activities
 * and lay out windows.
 */
package com.zaltedex.rp_exam

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendServer
import com.google.gson.Gson
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * What the device gives the app at start: the stand-in server as its API, WorkManager, no sign-in
 * provider, media, and the preference helpers set up as the first screen does.
 */
fun startApp(workManagerFromManifest: Boolean = false): Application {
    val app = ApplicationProvider.getApplicationContext<Application>()
    // Starting the shared server also sets the api.base.url system property to its port before
    // anything below runs; later calls return the same instance.
    BackendServer.shared()
    if (workManagerFromManifest) {
        // As on a device: the manifest's androidx.startup provider initialises WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zaltedex.rp_exam.androidx-startup")
    } else {
        // Tests run enqueued work at once; WorkManager's instance is then replaced per test.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }
    // Once the credential service is removed from the base context, asking for it gives null,
    // which is how the app sees that there is no sign-in provider.
    Shadow.extract<ShadowContextImpl>((app as ContextWrapper).baseContext)
        .removeSystemService(Context.CREDENTIAL_SERVICE)
    // Every media source reports a 200 ms duration with no preparation delay, so players prepare
    // without a real file.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
    AppUtils.initialize(app)
    LoginUtils.initialize(app)
    return app
}

/**
 * This is the same instance startApp started, so tests can seed and inspect its maps directly.
 */
val server: BackendServer get() = BackendServer.shared()

/** A signed-in user, as sign-in and the registration sync leave it. */
fun signIn(email: String, username: String = "") {
    LoginUtils.savePreference("email", email)
    LoginUtils.savePreference("username", username)
    AppUtils.saveUserInfoList(listOf(user(email, username)))
}

fun user(email: String, username: String) =
    UserInfo("", "Asha", email, "", "photo", "", username, "", "Jaipur", "1", "0", "", "", "", "")

fun registerOnServer(u: UserInfo) {
    // Keyed by email as httppostregistration.php stores it, so a later checkregistration.php for
    // that email returns this user in a one-element array.
    server.registrations[u.email] = Gson().toJsonTree(u).asJsonObject
}

/** Runs the paused main looper until [done] or timeout: for results posted from other threads. */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives other threads time to post their work before the next idle pass.
        Thread.sleep(10)
    }
    // Checked once more after the loop, so a result that lands on the last pass still counts;
    // false means the timeout ran out first.
    return done()
}

/** The started activity's class name, or null. */
fun started(activity: android.app.Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/** Lays the activity's window out at a phone's size (480 x 800 px), as a device draws it. */
fun layOut(activity: android.app.Activity) {
    // EXACTLY specs make the decor view take 480 by 800 whatever its layout params ask for.
    val exactly = { px: Int -> android.view.View.MeasureSpec.makeMeasureSpec(px, android.view.View.MeasureSpec.EXACTLY) }
    activity.window.decorView.apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
}
