/*
 * Checks the sign-in splash screen. With no stored email it waits for the user, showing the
 * sign-in button and hiding the progress bar. With a stored email it moves on by itself after a
 * 500 ms delay, which only passes when the test advances the main looper.
 */
package com.zaltedex.rp_exam

import android.view.View
import androidx.test.core.app.ActivityScenario
import com.zaltedex.rp_exam.account.PreRegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashLoginActivityTest {
    @Before
    fun setUp() {
        startApp()
    }

    @Test
    fun noStoredEmailShowsSignInButton() {
        ActivityScenario.launch(SplashLoginActivity::class.java).onActivity {
            assertEquals(View.VISIBLE, it.binding!!.button.visibility)
            assertEquals(View.GONE, it.binding!!.progressBar.visibility)
        }
    }

    @Test
    fun storedEmailMovesOnAfterHalfASecond() {
        signIn("asha@mail.example")
        val activity = Robolectric.buildActivity(SplashLoginActivity::class.java).setup().get()
        // Nothing starts until the looper is advanced, so the move is on a delayed post and not
        // immediate.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // Advancing exactly 500 ms runs the delayed step, which starts the next screen and
        // finishes the splash.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(PreRegistrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, activity.isFinishing)
    }
}
