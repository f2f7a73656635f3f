/*
 * Builds the home screen: onCreate initializes both preference helpers, sends users without a
 * stored email to the login splash, subscribes once to a messaging topic, starts an interstitial
 * load, fills the welcome name, summed quiz score and version label, and wires the menu buttons
 * and a double-press back exit. The two inner callbacks form a loop: a loaded interstitial
 * triggers the banner load and gets a full-screen callback, and dismissing the ad opens
 * MainCategoryActivity and requests the next interstitial. interstitialAd is set on load and
 * cleared whenever an ad fails, shows or closes.
 */
package com.zaltedex.rp_exam

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : AppCompatActivity() {

    /**
     * Created on first access; the cast throws ClassCastException if the factory returns another
     * type.
     */
    private val connectionDetector by lazy { LazyDependencyFactory(this, 0)() as ConnectionDetector }

    var interstitialAd: InterstitialAd? = null
    private val personalData by lazy { LazyDependencyFactory(this, 1)() as MyPersonalData }

    @JvmField
    var exitPending = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One instance is kept so that removeCallbacks on the second back press cancels exactly the
     * runnable posted by the first.
     */
    private val exitResetTask = NavigationRunnable(this, 2)


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Both initialize calls must come before the getPreference calls below, which throw
        // IllegalArgumentException otherwise.
        AppUtils.initialize(applicationContext)

        LoginUtils.initialize(applicationContext)

        // Without a stored email the login splash is started, but onCreate carries on and still
        // builds this screen behind it.
        if (LoginUtils.getPreference("email").isNotEmpty()) {
            // do Nothing
        } else {
            startActivity(Intent(this, SplashLoginActivity::class.java))
        }


        // regId acts as a done flag: it is empty only on first run or after logout clears the
        // preferences, so the subscription runs once until they are cleared.
        if(AppUtils.getPreference("regId").isEmpty()) {
            FirebaseApp.initializeApp(applicationContext)
            FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.rp_chat_messages))
            AppUtils.savePreference("regId", "yes")
        }

        val adRequest = AdRequest.Builder().build()
        // The load is asynchronous; InterstitialLoadCallback gets the result after onCreate
        // returns.
        InterstitialAd.load(this,getString(R.string.interstitial_rp_mainactivity), adRequest,
            InterstitialLoadCallback(this))

        val userinfoList = AppUtils.loadUserInfoList()
        // Uses the first saved user; an empty list, a null name or an empty name all show "Guest".
        val username = userinfoList.firstOrNull()?.username?.takeIf { it.isNotEmpty() } ?: "Guest"
        findViewById<TextView>(R.id.user_name).text = "Welcome, $username"

        // openDatabase returns a nullable type, so the assertion throws NullPointerException if it
        // ever gives null.
        val db = AppUtils.openDatabase(applicationContext)!!
        val cursor = db.rawQuery("SELECT SUM(score) FROM quizscore", null)
        // SUM returns a single row even for an empty table, with a NULL value; the 0 fallback
        // covers a cursor with no row.
        val totalScore = if (cursor.moveToFirst()) cursor.getInt(0) else 0
        cursor.close()
        findViewById<TextView>(R.id.total_score).text = getString(R.string.total_score_text, totalScore)

        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            // versionName may be null, in which case toString shows the text "null".
            findViewById<TextView>(R.id.app_version).text = versionName.toString()

        } catch (e: PackageManager.NameNotFoundException) {
                // Version label is left unchanged
        }

        // Menu buttons
        findViewById<View>(R.id.btn_main_categories).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.CATEGORIES))
        findViewById<View>(R.id.btn_blogs).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.BLOGS))
        findViewById<View>(R.id.btn_bookmark).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.SAVED_ALERTS))
        findViewById<View>(R.id.btn_wrong_answers).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.SHARE))
        findViewById<View>(R.id.btn_scoreboard).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.RATE))
        findViewById<View>(R.id.btn_about).setOnClickListener(ClickActionListener(this, ClickActionListener.Action.ABOUT))


        // Registered with this activity as lifecycle owner, so the callback is removed when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (exitPending) {
                    // Second back press within the timeout, exit the app
                    handler.removeCallbacks(exitResetTask)
                    finish()
                } else {
                    // First back press, show "Press again to exit" message and start the timeout
                    exitPending = true
                    Toast.makeText(this@MainActivity, "Press again to exit!", Toast.LENGTH_SHORT).show()
                    handler.postDelayed(exitResetTask, 2000) // Reset the exit flag after 2 seconds
                }
            }
        })

    }

    private inner class InterstitialLoadCallback(private val activity: MainActivity) : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            activity.interstitialAd = ad

            // check connectivity and load ads - start
            if(activity.connectionDetector.isConnected()){
                val frameLayout = activity.findViewById<FrameLayout>(R.id.main_ad_layout)
                activity.personalData.loadAdIfConnected(activity, frameLayout, activity.getString(R.string.main_banner))
            }
            // check connectivity and load ads - end

            activity.interstitialAd?.fullScreenContentCallback = FullScreenCallback(activity)

        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            // logMessage does nothing, so the error text is dropped.
            activity.interstitialAd = null
            val message = error.message
            AppUtils.logMessage(message)
        }
    }

    private inner class FullScreenCallback(private val activity: MainActivity) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Closing the ad is when the app moves on to the categories screen, and a fresh
            // interstitial is requested for the next time.
            val intent = Intent(activity, MainCategoryActivity::class.java)
            activity.startActivity(intent)
            activity.interstitialAd = null

            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(activity, activity.getString(R.string.interstitial_rp_mainactivity), adRequest,
                InterstitialLoadCallback(activity))
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.interstitialAd = null
            val message = adError.message
            AppUtils.logMessage(message)
        }

        override fun onAdShowedFullScreenContent() {
            // An interstitial can be shown only once, so the reference is dropped as soon as it
            // appears.
            activity.interstitialAd = null
        }
    }


}
