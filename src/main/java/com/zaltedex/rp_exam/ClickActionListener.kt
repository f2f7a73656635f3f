/*
 * Turns one integer code, fixed when the listener is built, into the behaviour of a button, so a
 * single listener class serves several buttons. Codes 0 to 5 treat the host as a MainActivity and
 * open a screen, a share chooser or a store page. Any other code treats the host as a
 * SplashLoginActivity: it shows that activity's progress bar, builds a Google ID credential
 * request with a fresh random nonce and passes it to the activity's startLogin. The host
 * activity's type must match the code, or the cast fails with a ClassCastException at click time.
 */
package com.zaltedex.rp_exam

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.GetCredentialRequest
import com.zaltedex.rp_exam.alerts.AlertListActivity
import com.zaltedex.rp_exam.blogs.BlogsActivity
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.other.AboutActivity
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import java.security.SecureRandom
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClickActionListener(
    private val activity: AppCompatActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each branch casts the stored activity itself, so a wrong pairing of code and activity
        // only fails when that button is tapped.
        when (action) {
            0 -> {
                val mainActivity = activity as MainActivity

                // SHOW AD OR PROCEED
                if (mainActivity.interstitialAd != null) {
                    // When an interstitial is loaded, this branch only shows the ad and starts no
                    // screen. The category screen is opened directly only when no ad is loaded.
                    mainActivity.interstitialAd!!.show(mainActivity)
                } else {
                    mainActivity.startActivity(Intent(mainActivity, MainCategoryActivity::class.java))
                }
            }
            1 -> {
                val mainActivity = activity as MainActivity
                mainActivity.startActivity(Intent(mainActivity, BlogsActivity::class.java))
            }
            2 -> {
                val mainActivity = activity as MainActivity
                mainActivity.startActivity(Intent(mainActivity, AlertListActivity::class.java))
            }
            3 -> {
                val mainActivity = activity as MainActivity
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.app_name))
                // The package name is appended with no separator after the formatted
                // share_message, so that string resource must end with whatever text should come
                // before the package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                    mainActivity.getString(R.string.share_message, mainActivity.getString(R.string.app_name)) + mainActivity.packageName)
                mainActivity.startActivity(
                    Intent.createChooser(sendIntent, "Select to share!"))
            }
            4 -> {
                val mainActivity = activity as MainActivity
                // This first tries the store app's market scheme. If no installed app handles it,
                // ActivityNotFoundException is thrown and the same listing opens as a web page
                // instead.
                try {
                    mainActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:example_publisher")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    mainActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=example_publisher")
                        )
                    )
                }
            }
            5 -> {
                val mainActivity = activity as MainActivity
                mainActivity.startActivity(Intent(mainActivity, AboutActivity::class.java))
            }
            else ->{
                // SIGN IN
                val splashLoginActivity = activity as SplashLoginActivity
                // The safe calls mean that a null binding quietly skips showing the progress bar
                // instead of throwing.
                splashLoginActivity.binding?.progressBar?.visibility= View.VISIBLE

                // RANDOM NONCE FOR THE ID TOKEN REQUEST
                val nonce = StringBuilder(50)
                // nextInt(62) returns 0 to 61, which matches the 62-character alphabet exactly, so
                // changing the alphabet means changing this bound as well. Fifty picks give about
                // 50 × 5.95 ≈ 298 bits of randomness.
                val random: Random = SecureRandom()
                for (i in 0 until 50) {
                    nonce.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(62)])
                }

                // With filtering by authorized accounts turned off, every Google account on the
                // device can be offered. Auto-select lets a single eligible account sign in
                // without a picker. The server client id comes from the web_client_id resource.
                var signInWithGoogleOption = GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(splashLoginActivity.getString(R.string.web_client_id))
                    .setAutoSelectEnabled(true)
                    .setNonce(nonce.toString())
                    .build()
                var request = GetCredentialRequest.Builder()
                    .addCredentialOption(signInWithGoogleOption)
                    .build()

                // The coroutine runs on the main dispatcher, so startLogin can suspend and still
                // touch views. Each click creates its own scope and launches a separate coroutine.
                CoroutineScope(Dispatchers.Main).launch {
                    splashLoginActivity.startLogin(request)
                }
            }
        }
    }

    /** The action codes, in the order of the branches above; any other code is sign-in. */
    object Action {
        const val CATEGORIES = 0
        const val BLOGS = 1
        const val SAVED_ALERTS = 2
        const val SHARE = 3
        const val RATE = 4
        const val ABOUT = 5
        const val SIGN_IN = 6
    }
}
