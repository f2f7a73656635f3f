/*
 * Shows the about screen with the shared toolbar menu, a banner ad loaded only when the device is
 * online, and a full-width image. Back presses and the Up button both lead to MainActivity, and
 * the other menu items route to other screens through AppUtils.
 */
package com.zaltedex.rp_exam.other

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.MainActivity
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds

class AboutActivity : AppCompatActivity() {
    private var personalData: MyPersonalData? = null
    override fun onBackPressed() {
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity becomes its
        // root and this screen cannot be returned to.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // display home button functionality
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The empty completion lambda ignores the initialization status.
        MobileAds.initialize(this) {}
        //get the connectivity state
        val cd = ConnectionDetector(applicationContext)
        // check if internet is available load ad
        if (cd.isConnected) {
            // get Personal Data Class
            personalData = MyPersonalData(this)
            // Load Ads if connected
            val layout = findViewById<FrameLayout>(R.id.container)
            // The ad helper is created only when online, so personalData stays null otherwise and
            // is only dereferenced inside this branch.
            val adCode = getString(R.string.ad_unidddt)
            personalData!!.loadAdIfConnected(this, layout!!, adCode)
        }

        //Banner Full Width
        val adImg = findViewById<ImageView>(R.id.adimg)
        val displayMetrics = applicationContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        // Sets the width to the full screen width in pixels and wraps the height; CENTER_CROP
        // scales the image to cover that box and crops whatever overflows.
        val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        adImg.layoutParams = params
        adImg.scaleType = ImageView.ScaleType.CENTER_CROP
        // This callback is enabled from the start, so the dispatcher sends back presses to it. It
        // repeats the navigation in onBackPressed, which does not call the dispatcher, so only one
        // of them runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent(
                    this@AboutActivity,
                    MainActivity::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Inflates the same main menu as the quiz list screen; returning true makes it visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Each known item delegates to AppUtils and reports the click as handled; unknown ids go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Id corresponding to the button in the actionbar
        val id = item.itemId
        if (id == android.R.id.home) {
            // The Up button opens MainActivity through AppUtils rather than through the intent
            // built for back presses.
            AppUtils.openMainActivity(this)
            return true
        } else if (id == R.id.about) {
            // Choosing About here opens this same screen again through AppUtils.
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
        } else if (id == R.id.logout) {
            AppUtils.logout(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val initialValue = 0
    }
}
