/*
 * Lists every saved alert from the local alerts table, shows a placeholder text when there are
 * none, and loads a banner ad only when online. onCreate builds the whole screen once: it runs the
 * query, hands a non-empty cursor to AlertCursorAdapter for the list, and registers a Back handler
 * that opens MainActivity. The options menu maps the same item ids to the same AppUtils helpers as
 * the single-alert screen. sharenow shares a fixed text with the app's store address rather than
 * any alert.
 */
package com.zaltedex.rp_exam.alerts

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.MainActivity
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.adapter.AlertCursorAdapter
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds

class AlertListActivity : AppCompatActivity() {
    // Ads
    var personalData: MyPersonalData? = null


    /**
     * Takes a View so it can be bound as a click handler; it only launches MainActivity.
     */
    fun gohome(view: View?) {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    override  fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_are_you_ready)
        val toolbar = findViewById<Toolbar>(R.id.toolbar2)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { }
        val connected = ConnectionDetector(applicationContext).isConnected()
        if (connected) {
            personalData = MyPersonalData(this@AlertListActivity)
            personalData!!.loadAdIfConnected(this, findViewById(R.id.adViewOne),getString(R.string.banner_home_footer))

        }
        // The result is asserted non-null just below, so a failed open throws before the query
        // runs.
        val db= AppUtils.openDatabase(this@AlertListActivity)
        val listView = findViewById<ListView>(R.id.listAlertView)
        // Reads every saved row with no ordering clause. The cursor is handed straight to the
        // adapter, which reads it while the list is drawn; only an empty one is closed here.
        val myCursor = db!!.rawQuery("SELECT * FROM alerts", null)
        val noListText = findViewById<TextView>(R.id.tv_no_registration_message)
        // For example, zero rows shows the placeholder, closes the cursor, and sets no adapter, so
        // the ListView stays blank. One or more rows hides the placeholder and binds the cursor.
        if (myCursor.count > 0) {
            noListText.visibility = View.GONE
            val adapter = AlertCursorAdapter(this, R.layout.list_alert_cardview, myCursor, 0)
            listView.adapter = adapter
            // Items are laid out from the bottom edge, so a short list sits at the bottom and a
            // long one opens scrolled to its end.
            listView.isStackFromBottom = true
        } else {
            noListText.visibility = View.VISIBLE
            myCursor.close()
        }

        // The callback is created enabled and tied to this activity's lifecycle. While the
        // activity is active, Back always opens MainActivity instead of the default back action.
        onBackPressedDispatcher.addCallback(this, object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                val intent = Intent(this@AlertListActivity, MainActivity::class.java)
                this@AlertListActivity.startActivity(intent)
            }
        })

    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true lets the inflated menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.

        return when (item.itemId) {
            // This is the Up arrow enabled on the toolbar. Every listed id returns true as
            // consumed, and other ids fall through to the superclass.
            android.R.id.home -> {
                AppUtils.openMainActivity(this@AlertListActivity)
                true
            }
            R.id.action_about -> {
                AppUtils.openAboutActivity(this@AlertListActivity)
                true
            }
            R.id.action_registration -> {
                AppUtils.openRegistrationActivity(this@AlertListActivity)
                true
            }
            R.id.action_rateus -> {
                AppUtils.openPlayStore(this@AlertListActivity)
                true
            }
            R.id.action_feedback -> {
                AppUtils.sendFeedback(this@AlertListActivity)
                true
            }
            R.id.action_logout -> {
                AppUtils.logout(this@AlertListActivity)
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }


    /**
     * The subject is the publisher name string. The body is fixed text followed by the store
     * address built from packageName, and no alert data is read.
     */
    fun sharenow(view: View?) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.publisher_name))
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT, ("null"
                    + "\n" + "null" + "\n Find at - \n https://play.google.com/store/apps/details?id=" + packageName)
        )
        startActivity(Intent.createChooser(sharingIntent, "How do you want to share?"))
    }

    companion object {
        const val defaultCode = 0
    }
}
