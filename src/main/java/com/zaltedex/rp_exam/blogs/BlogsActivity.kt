/*
 * Lists blogs, showing a cached copy first and refreshing it from the network when needed. It
 * restores the cached list from the "BlogsList" preference with Gson and shows it through a
 * BlogAdapter. If that list is empty or older than the time threshold, it fetches from
 * RetrofitClient.apiService asynchronously. On success it replaces the list contents in place,
 * saves them with AppUtils.updateBlogList, and records the fetch time in "blogslist_time". The
 * progress bar is visible only while a fetch is pending.
 */
package com.zaltedex.rp_exam.blogs

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.blog.BlogClickHandler
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.retrofit.RetrofitClient
import com.zaltedex.rp_exam.utils.MyPersonalData
import retrofit2.Call
import retrofit2.Response

class BlogsActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private var adapter: BlogAdapter? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var myPersonalData: MyPersonalData

    /**
     * Reassigned once from the cache, before the adapter is built; after that it is only changed
     * in place, because the adapter holds this same list object.
     */
    var blogsList = mutableListOf<Blog>()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_blogs)

/* Set the ActionBar to use the custom toolbar */
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)


// Enable back navigation on the ActionBar
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        myPersonalData = MyPersonalData(this)

        recyclerView = findViewById(R.id.blogslist)
        progressBar = findViewById(R.id.progressBar)
        recyclerView.layoutManager = LinearLayoutManager(this)


        // If preferences are null, storedList is null too and the screen starts from an empty
        // list.
        val sharedPreferences = AppUtils.preferences
        val storedList = sharedPreferences?.getString("BlogsList", null)
        blogsList = if (storedList != null) {
            // If a serialized list exists, deserialize it
            val type = object : com.google.gson.reflect.TypeToken<MutableList<Blog>>() {}.type
            com.google.gson.Gson().fromJson(storedList, type)
        } else {
            // Fallback to an empty mutable list
            mutableListOf()
        }

        adapter= BlogAdapter(blogsList, BlogClickHandler(this))
        recyclerView.adapter = adapter
        val currentTime = System.currentTimeMillis()
        AppUtils.logMessage(currentTime.toString()+" "+AppUtils.getPreference("blogslist_time"))

        // With a non-empty list, a fetch happens only when more than 500 ms passed since the
        // stored time; e.g. stored 1,000,000 and now 1,000,400 gives 400, so no fetch. The ||
        // short-circuits, so the timestamp is parsed only for a non-empty list, and toLong throws
        // if that text is not a number.
        if (blogsList.isEmpty() || currentTime-(AppUtils.getPreference("blogslist_time").toLong()) > 500){
            progressBar.visibility = View.VISIBLE
            val call: Call<List<Blog>> = RetrofitClient.apiService.getBlogs()

            // Retrofit runs the request off the main thread and delivers these callbacks on the
            // Android main thread, so they can touch views directly.
            call.enqueue(object : retrofit2.Callback<List<Blog>> {
                override fun onResponse(call: Call<List<Blog>>, response: Response<List<Blog>>) {
                    if (response.isSuccessful) {
                        // Plain let rather than ?.let, so a null body still enters the block and
                        // reaches the "No blog found" branch.
                        response.body().let {
                            // Add all items from the response to the blogs list
                            if (it != null) {
                                // Clearing and refilling the same list keeps the adapter's
                                // reference valid instead of leaving it with an old list.
                                blogsList.clear()
                                blogsList.addAll(it)
                                AppUtils.updateBlogList(blogsList)
                                // The time is stored only after a successful non-null response, so
                                // failed fetches leave the old stamp and a retry happens on the
                                // next open.
                                AppUtils.savePreference("blogslist_time",
                                    System.currentTimeMillis().toString());
                                // Setting the same adapter again makes RecyclerView drop its
                                // current views and bind them afresh.
                                recyclerView.adapter = adapter
                                // Notify the adapter about the range of inserted items
                                adapter!!.notifyItemRangeInserted(0, it.size)
                            } else {
                                Toast.makeText(this@BlogsActivity, "No blog found", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        Toast.makeText(this@BlogsActivity, "Failed to fetch books", Toast.LENGTH_SHORT).show()
                    }
                    // Runs after every onResponse branch, so the spinner hides whether or not data
                    // arrived.
                    progressBar.visibility = View.GONE
                }

                override fun onFailure(call: Call<List<Blog>>, t: Throwable) {
                    // On a network or parsing failure the cached list stays on screen unchanged.
                    progressBar.visibility = View.GONE
                    AppUtils.logMessage("API", t.message)
                    Toast.makeText(this@BlogsActivity, "Sorry for inconvenience. Please try again later.", Toast.LENGTH_LONG).show()
                }
            })

        }
        val adLayout: FrameLayout = findViewById(R.id.adLayout)
        val ad_id=getString(R.string.ad_id_interstitial)
        // The ad loads whether or not a fetch started, independent of the blog data.
        myPersonalData.loadAdIfConnected(this,adLayout,ad_id)

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.blog_menu, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Handle the Home button click
                AppUtils.openMainActivity(this)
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
