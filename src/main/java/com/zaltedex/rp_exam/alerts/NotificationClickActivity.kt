/*
 * Requests question data from a remote endpoint, sending the highest local question id as qid, and
 * loads a banner ad; both happen only when a connection is found, and offline the ad container is
 * hidden. maxId runs a query on each read, so database must be opened in onCreate before the URL
 * is built. The JSON array response goes to QuestionDownloadListener through AppController's
 * request queue. Back clears the task and opens MainCategoryActivity.
 */
package com.zaltedex.rp_exam.alerts

import android.annotation.SuppressLint
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.toolbox.JsonArrayRequest
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.category.MainCategoryActivity
import com.zaltedex.rp_exam.dbhelper.AppController
import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData
import java.nio.charset.StandardCharsets

class NotificationClickActivity : AppCompatActivity() {
    /**
     * Opened in onCreate and read by maxId.
     */
    var database: SQLiteDatabase? = null
    var connected: Boolean = false
    var index = 0
    var counter = 0
    /**
     * An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds even
     * on an empty table. The cursor is closed before returning.
     */
    val maxId: Int
        get() {
            val myCursor = database!!.rawQuery("select MAX(_id) as maxidapp from questions", null)
            myCursor.moveToFirst()
            val id = myCursor.getInt(0)
            myCursor.close()
            return id
        }


    @SuppressLint("SimpleDateFormat")
    override public fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_notification_click)
        val textView = findViewById<TextView>(R.id.tv_index)
        database = AppUtils.openDatabase(this@NotificationClickActivity)
        connected = ConnectionDetector(applicationContext).isConnected()
        val mAdView = findViewById<FrameLayout>(R.id.adViewThree)
        if (connected) {
            val apiBytes = Base64.decode(
                "aHR0cHM6Ly9pbXJhbmFwcHMuY29tL3NpdGVzL2d5YW5tYW56YXJpL2FwcHpvbmUvcnBleGFtL2FwaXMv",
                Base64.DEFAULT
            )
            val apiAy = String(apiBytes, StandardCharsets.UTF_8)
            // A base URL set as the system property api.base.url takes precedence over the decoded
            // constant. The endpoint path and qid are appended, so a highest _id of 120 ends the
            // URL with qid=120.
            val url = "${System.getProperty("api.base.url") ?: apiAy}arrayofquenc.php?qid=${maxId}"
            // The error listener is empty, so a failed request changes nothing on screen.
            val request = JsonArrayRequest(url, QuestionDownloadListener(this, 0), { })
            AppController.instance!!.addToRequestQueue(request)
            val data = MyPersonalData(this@NotificationClickActivity)
            val admobBannerId = resources.getString(R.string.banner_home_footer)
            data.loadAdIfConnected(this,mAdView, admobBannerId)
        }
        else {
            // Offline, the ad container is removed from the layout entirely.
            mAdView.visibility = View.GONE
        }

        onBackPressedDispatcher.addCallback(this, object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                val intent = Intent(this@NotificationClickActivity, MainCategoryActivity::class.java)
                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task
                // and starts MainCategoryActivity as the new root, so Back cannot return to this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this@NotificationClickActivity.startActivity(intent)
            }
        })
    }
}
