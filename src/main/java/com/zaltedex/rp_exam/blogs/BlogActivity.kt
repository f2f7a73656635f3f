/*
 * Shows one blog post built from intent extras, then loads an ad below it. The title and content
 * each pass through AppUtils.sanitizeHtml, have newlines turned into <br>, and are rendered with
 * Html.fromHtml. The image is loaded with Glide, or its view is removed when the extra is an empty
 * string. The options menu hands each item to an AppUtils helper, and Home simply finishes the
 * activity.
 */
package com.zaltedex.rp_exam.blogs

import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.utils.MyPersonalData

class BlogActivity : AppCompatActivity() {

    /**
     * Created in onCreate before loadAdIfConnected uses it; reading it earlier would throw because
     * it is lateinit.
     */
    private lateinit var myPersonalData: MyPersonalData
    private lateinit var titleTextView: TextView
    private lateinit var contentTextView: TextView
    private lateinit var imgImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        myPersonalData = MyPersonalData(this)

        // Initialize views
        titleTextView = findViewById(R.id.title)
        contentTextView = findViewById(R.id.blogcontent)
        imgImageView = findViewById(R.id.blogimg)

        // Retrieve data from intent
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")
        val link = intent.getStringExtra("link")
        val date = intent.getStringExtra("date")
        val image = intent.getStringExtra("image")
        val status = intent.getStringExtra("status")

        // Set data to views
        val cleanTitle = AppUtils.sanitizeHtml(this, title!!)
        // Html.fromHtml treats a plain newline as whitespace, so each one becomes <br> to keep
        // line breaks; this happens after sanitizing, so the added tags are not filtered.
        val titleHtml= cleanTitle.replace("\n", "<br>")
        titleTextView.text = Html.fromHtml(titleHtml ,Html.FROM_HTML_MODE_LEGACY)


        // Content gets the same sanitizing and newline-to-<br> treatment as the title.
        val contentHtml= AppUtils.sanitizeHtml(this, content!!).replace("\n", "<br>")
        contentTextView.text = Html.fromHtml(contentHtml ,Html.FROM_HTML_MODE_LEGACY)

        // Load image (use Glide or any other library for better performance)
        if (image!="") {
            Glide.with(this)
                .load(image)
                .into(imgImageView)
        }else{
            // GONE rather than INVISIBLE so the empty image takes no space in the layout.
            imgImageView.visibility=View.GONE
        }

        val adLayout: FrameLayout = findViewById(R.id.adLayout)
        val ad_id=getString(R.string.ad_id_interstitial)
        myPersonalData.loadAdIfConnected(this,adLayout,ad_id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.blog_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishing returns to whatever activity is below on the back stack; BlogsActivity
            // instead opens the main activity explicitly.
            android.R.id.home -> {
                // Handle the Home button click
                finish()
                true
            }
            R.id.about -> {
                AppUtils.openAboutActivity(this)
                true
            }
            R.id.registration -> {
                AppUtils.openRegistrationActivity(this)
                true
            }
            R.id.rate -> {
                AppUtils.openPlayStore(this)
                true
            }
            R.id.feedback -> {
                AppUtils.sendFeedback(this)
                true
            }
            R.id.logout -> {
                AppUtils.logout(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
