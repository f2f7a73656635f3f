/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored UserInfo list through
 * AppUtils and copies the first entry into public fields and into the name, phone, credit,
 * district spinner and two radio-group views. It then hands this activity to ProfileSubmitListener
 * for the submit button. SaveUserDataCallback, which is given this activity, hides progressBar
 * when the save request ends, so that field must be set in onCreate before any submit. Back and
 * the toolbar home arrow both open SplashLoginActivity, and the options menu adds logout, a store
 * link and a feedback email.
 */
package com.zaltedex.rp_exam.account

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.account.ProfileSubmitListener

import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.R.id
import com.zaltedex.rp_exam.R.string
import com.zaltedex.rp_exam.SplashLoginActivity
import com.zaltedex.rp_exam.UserInfo
import com.google.android.gms.ads.MobileAds

class RegistartionActivity : AppCompatActivity() {
    /**
     * The coaching and kshetra values of UserInfo are numeric strings naming a child position in
     * these groups, and onCreate checks the child at that position.
     */
    var coachingGroup: RadioGroup? = null
    var kshetraGroup: RadioGroup? = null
    var nameField: EditText? = null
    var creditField: EditText? = null
    var phoneField: EditText? = null
    var districtSpinner: Spinner? = null
    var progressBar: ProgressBar? = null
    lateinit var pendingMessage: String
    var email: String = ""
    var referralCode: String = ""
    var pendingValue: String = ""
    var extraText: String = ""
    var otherText: String = ""
    var phone: String = ""
    var name: String = ""
    var profilePhoto: String = ""
    val emptyValue: String = ""
    var appCredit: String = ""
    var district: String = ""
    /**
     * Starts empty, so when AppUtils has nothing stored, the string fields keep "" and name keeps
     * its placeholder.
     */
    var userInfoList: List<UserInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val toolbar =
            findViewById<Toolbar>(id.tbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // AppUtils is initialised with the application context before loadUserInfoList and
        // getPreference are called later in this method.
        AppUtils.initialize(
            applicationContext
        )
        MobileAds.initialize(this) { }
        if (getIntent().getExtras() != null) {
            val bundle = getIntent().getExtras()

            if (bundle!!.containsKey("gonow")) {
                getIntent().extras!!.getString("gonow")
            }
        }
        userInfoList =
            AppUtils.loadUserInfoList()

        // The same district array backs both the adapter and the index lookup further down, so a
        // spinner position equals an index in this array.
        val districts = resources.getStringArray(R.array.district).toList()
        districtSpinner = findViewById<Spinner>(id.spinner)
        // Set up the spinner
        val adapter =
            ArrayAdapter<String?>(
                this, android.R.layout.simple_list_item_1,
                android.R.id.text1, districts
            )
        districtSpinner?.setAdapter(adapter)

        coachingGroup = findViewById<RadioGroup>(id.btngrp1)
        kshetraGroup = findViewById<RadioGroup>(id.btngrp2)

        nameField = findViewById<EditText>(id.username)
        phoneField = findViewById<EditText>(id.phone)
        creditField = findViewById<EditText>(id.appcredit)
        progressBar = findViewById<ProgressBar>(id.progressbar)


        // This placeholder is shown in nameField only when no UserInfo is stored; otherwise the
        // stored name overwrites it.
        name = "Not from UserInfo"
        if (!userInfoList.isEmpty()) {
            email = userInfoList[DEFAULT_FLAG].email
            name = userInfoList[DEFAULT_FLAG].name
            appCredit = userInfoList[DEFAULT_FLAG].referral
            district = userInfoList[DEFAULT_FLAG].district
            phone = userInfoList[DEFAULT_FLAG].phone
            appCredit = userInfoList[DEFAULT_FLAG].appcredit
            referralCode = userInfoList[DEFAULT_FLAG].referral
        }

        profilePhoto =
            AppUtils.getPreference("profile_photo")


        nameField?.setText(name)
        phoneField?.setText(phone)

        creditField?.setText(appCredit)
        // indexOf matches the stored district string exactly; if it is the fourth entry of the
        // array, scheck is 3 and the spinner shows that row.
        val scheck: Int = resources.getStringArray(R.array.district).toList().indexOf(district)
        districtSpinner?.setSelection(scheck)
        // A value of "2" checks the third button, and a null or "" value falls back to "0", the
        // first button; a non-numeric string would make toInt throw NumberFormatException.
        var flag: String? = userInfoList.getOrNull(DEFAULT_FLAG)?.coaching
        if (flag == null || flag.isEmpty()) flag = "0"
        val coachingButton: RadioButton =
            coachingGroup?.getChildAt(flag.toInt()) as RadioButton
        coachingButton.setChecked(true)

        // The kshetra group follows the same rule as the coaching group: a null or empty value
        // means the first child.
        var flag2: String? = userInfoList.getOrNull(DEFAULT_FLAG)?.kshetra
        if (flag2 == null || flag2.isEmpty()) flag2 = "0"
        val kshetraButton: RadioButton =
            kshetraGroup?.getChildAt(flag2.toInt()) as RadioButton
        kshetraButton.setChecked(true)


        // Submit handling is delegated to a listener constructed with this activity instance.
        findViewById<View?>(id.btnsubmit)
            .setOnClickListener(ProfileSubmitListener(this))
        // This enabled callback replaces the default back action: it starts SplashLoginActivity
        // without calling finish(), so this screen stays on the back stack.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                startActivity(Intent(this@RegistartionActivity, SplashLoginActivity::class.java))
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Each handled item returns true to consume the event; other ids fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            startActivity(Intent(this@RegistartionActivity, SplashLoginActivity::class.java))
            return true
        }
        // menu_logout signs out as the other screens' logout does.
        if (id == R.id.menu_logout) {
            AppUtils.logout(this@RegistartionActivity)
            return true
        }
        if (id == R.id.menu_rate_app) {
            // The market: URI targets the store app; if no app handles it,
            // ActivityNotFoundException triggers the web fallback for the same publisher page.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:example_publisher")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=example_publisher")
                    )
                )
            }
            return true
        }
        if (id == R.id.menu_feedback) {
            val email = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type limits the chooser to email-capable apps, and the recipient
            // comes from the contact_email string resource.
            email.setType("message/rfc822")
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(getString(string.contact_email)))
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + getString(string.app_name))
            email.putExtra(Intent.EXTRA_TEXT, "Please write your feedback here.......")
            try {
                startActivity(Intent.createChooser(email, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                // Reached only if starting the chooser throws ActivityNotFoundException.
                Toast.makeText(
                    this@RegistartionActivity,
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT
                ).show()
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Index into userInfoList; with 0, only the first stored profile is ever shown.
         */
        const val DEFAULT_FLAG: Int = 0;
    }
}
