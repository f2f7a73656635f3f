/*
 * Builds the category list from one SQL query over category, questions and quizscore, and binds it
 * through CategoryAdaptor. A tap passes the row id on as catid. onCreate also sets up ads,
 * AppUtils and the AppRate prompt, and the options menu hands each item to an AppUtils helper.
 */
package com.zaltedex.rp_exam.category

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.category.RatingClickListener
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.account.InitCompleteListener
import com.zaltedex.rp_exam.adapter.CategoryAdaptor
import com.zaltedex.rp_exam.quiz.QuizListActivityNew
import com.zaltedex.rp_exam.utils.MyPersonalData
import com.google.android.gms.ads.MobileAds
import hotchemi.android.rate.AppRate

/**
 * Lists the categories with their question counts, new-question badge and score progress; a tap
 * opens that category's quiz list.
 */
class MainCategoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_category)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        MobileAds.initialize(this, InitCompleteListener(4))
        AppUtils.initialize(applicationContext)
        MyPersonalData(this).loadAdIfConnected(this, findViewById<FrameLayout>(R.id.container), getString(R.string.ad_unidddt))

        // One row a category: all its questions, those still new (status 0), and the sum of its
        // quiz scores.
        val cursor = AppUtils.openDatabase(this)!!.rawQuery(
            """
            SELECT category._id, category.catname, category.img,
              (SELECT COUNT(*) FROM questions WHERE questions.catid = category._id) AS TotalQu,
              (SELECT COUNT(*) FROM questions WHERE questions.catid = category._id AND questions.status = 0) AS NewQu,
              (SELECT IFNULL(SUM(quizscore.score), 0) FROM quizscore WHERE quizscore.catid = category._id) AS scoring
            FROM category ORDER BY category._id
            """.trimIndent(), null
        )
        // Each subquery is correlated on category._id. A category with no questions therefore
        // shows 0 total and 0 new, and IFNULL turns the NULL sum of a category with no scores into
        // 0. The selected _id column is what the list uses as each row's id.
        val listView = findViewById<ListView>(R.id.categorylist)
        listView.adapter = CategoryAdaptor(this, R.layout.category_row, cursor, 0)
        // id is the clicked row's _id. Tapping the category whose _id is 3 opens the quiz list
        // with catid 3, and toInt drops the high bits of the Long.
        listView.setOnItemClickListener { _, _, _, id ->
            startActivity(Intent(this, QuizListActivityNew::class.java).putExtra("catid", id.toInt()))
        }

        // The rating prompt shows once AppRate's launch and day conditions are met.
        AppRate.with(this).setOnClickButtonListener(RatingClickListener()).monitor()
        // Called after monitor(), so this launch is recorded before the conditions are checked.
        AppRate.showRateDialogIfMeetsConditions(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Up opens the main screen through AppUtils instead of just finishing, and unknown ids go to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> AppUtils.openMainActivity(this)
            R.id.about -> AppUtils.openAboutActivity(this)
            R.id.registration -> AppUtils.openRegistrationActivity(this)
            R.id.rateus -> AppUtils.openPlayStore(this)
            R.id.feedback -> AppUtils.sendFeedback(this)
            R.id.logout -> AppUtils.logout(this)
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true tells the framework the item was handled here.
        return true
    }

    companion object {
        const val defaultValue = 0
    }
}
