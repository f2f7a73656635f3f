/*
 * Starts the app from the launch intent in its manifest and prints the visible text of the first
 * screen, checking that it offers Google sign-in. screenText walks the view tree depth-first and
 * yields one tagged line per visible, non-empty text widget.
 */
package com.zaltedex.rp_exam

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start command: starts the launcher activity against the stand-in server and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun launcherShowsSignIn() {
        val app = startApp(workManagerFromManifest = true)
        // The launcher activity is found through the package manager and loaded by class name, so
        // the test follows whatever the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch
        ).setup().get()
        val text = screenText(activity.window.decorView)
        // Prints the API base URL the run was configured with, next to the screen text.
        println("API: " + System.getProperty("api.base.url"))
        println("Screen of ${activity.javaClass.simpleName}:\n" + text.joinToString("\n") { "  $it" })
        assertTrue(text.contains("[Button] Sign in with Google"))
    }
}

/** The visible texts of a screen, each with its widget's kind. */
fun screenText(view: View): List<String> = when {
    // A hidden view hides its whole subtree, so none of its children are walked.
    view.visibility != View.VISIBLE -> emptyList()
    // Button extends TextView, so it is told apart inside this branch; views with empty text yield
    // nothing.
    view is TextView -> if (view.text.isNullOrEmpty()) emptyList() else listOf("[${if (view is Button) "Button" else "Text"}] ${view.text}")
    view is ViewGroup -> (0 until view.childCount).flatMap { screenText(view.getChildAt(it)) }
    else -> emptyList()
}
