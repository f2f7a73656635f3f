/*
 * Shows one alert that arrives as intent extras, and loads a banner ad only when a connection is
 * detected. onCreate must run first: it fills the five string fields from the extras, or from
 * fixed fallback values when no extras arrive, and the click handlers saveAlert and sharenow later
 * read those same fields. saveAlert stores them as a row in the alerts table and moves to the
 * alert list, while sharenow passes the title and message to a share chooser. The options menu
 * hands each known item to an AppUtils helper.
 */
package com.zaltedex.rp_exam.alerts

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.MainActivity
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds

class AlertActivity : AppCompatActivity() {
    // Ads
    var connected: Boolean = false
    /**
     * Stays null when offline, because it is created only inside the connected branch.
     */
    var personalData: MyPersonalData? = null
    /**
     * These five fields are filled in onCreate and read by saveAlert and sharenow.
     * Bundle.getString gives null for a key the sender left out.
     */
    var alertTitle: String?=null
    var message: String?=null
    var link: String?=null
    var type: String?=null
    var dated: String?=null

    /**
     * Takes a View so it can serve as a click handler; all it does is launch MainActivity.
     */
    fun okayalert(view: View?) {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }


    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_single_alert)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { }
        // Checked once per creation; when it is false, the ad view is left untouched.
        connected = ConnectionDetector(applicationContext).isConnected()
        if (connected) {
            personalData = MyPersonalData(this@AlertActivity)
            personalData!!.loadAdIfConnected(this, findViewById(R.id.adViewOne),getString(R.string.banner_home_footer))
        }
        // get the corresponding extras
        val extras = intent?.extras
        // With extras, each field takes the value under its own key. Without extras, the fallback
        // set below fills all five fields, with an empty message and link.
        if (extras != null) {
            alertTitle= extras.getString("title")
            message= extras.getString("message")
            type= extras.getString("type")
            dated= extras.getString("dated")
            link= extras.getString("link")
        }
        else{ // default alert values when no extras were passed
            alertTitle="......"
            message=""
            type="alert"
            dated="01-11-2024"
            link=""
        }
        findViewById<TextView>(R.id.alertTitle).text = alertTitle
        findViewById<TextView>(R.id.alertMessage).text = message
        findViewById<TextView>(R.id.alertDated).text= dated
        val tvalertLink=findViewById<TextView>(R.id.alertLink)
        tvalertLink.text= link
        // The link row is hidden for an empty link, such as the fallback "", and shown for any
        // other text.
        if (link!!.isEmpty()){
            tvalertLink.visibility= View.GONE
        }
        else{
            tvalertLink.visibility= View.VISIBLE
        }
    }

    override
    fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Returning true lets the inflated menu be displayed.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.

        return when(item.itemId){
            // This is the Up arrow enabled on the toolbar in onCreate. Each recognised id returns
            // true to mark the click as consumed.
            android.R.id.home-> {
                AppUtils.openMainActivity(this@AlertActivity)
                true
            }
            R.id.action_about->{
                AppUtils.openAboutActivity(this@AlertActivity)
                true
            }
            R.id.action_registration->{
                AppUtils.openRegistrationActivity(this@AlertActivity)
                true
            }
            R.id.action_rateus->{
                AppUtils.openPlayStore(this@AlertActivity)
                true
            }
            R.id.action_feedback->{
                AppUtils.sendFeedback(this@AlertActivity)
                true
            }
            R.id.action_logout->{
                AppUtils.logout(this@AlertActivity)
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
     * Takes a View so it can be bound as a click handler.
     */
    fun saveAlert(view: View?) {
        val db= AppUtils.openDatabase(this@AlertActivity)
        val cValues = ContentValues()
        cValues.put("title", alertTitle)
        cValues.put("message", message)
        cValues.put("link", link)
        cValues.put("type", type)
        cValues.put("dated", dated)
        // The column names must match the alerts table that AlertListActivity queries. A field
        // that is null because of a missing extra is stored as SQL NULL.
        db!!.insert("alerts", null, cValues)
        Toast.makeText(this@AlertActivity, "SAVED", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, AlertListActivity::class.java)
        startActivity(intent)
    }

    fun sharenow(view: View?) {
        // In the text below, a null message is concatenated as the word "null" by Kotlin's
        // nullable string plus. The store address is built from this app's packageName.
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, alertTitle)
        sharingIntent.putExtra(
            android.content.Intent.EXTRA_TEXT, message
                    + "  \n From " + getString(R.string.publisher_name) + " App - \n https://play.google.com/store/apps/details?id=" + packageName
        )
        startActivity(
            Intent.createChooser(
                sharingIntent,
                "Share with friends!"
            )
        )
    }

    companion object {
        const val defaultCode = 0
    }
}
