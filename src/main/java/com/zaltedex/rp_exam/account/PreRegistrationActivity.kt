/*
 * Acts as the startup router. It initializes the app helpers, ads and the local database. When a
 * stored email exists, it sends two independent requests: one copies the server's quiz scores into
 * the quizscore table, and the other refreshes the saved user list. A coroutine then waits at
 * least two seconds and until the registration request has answered, completing usersFetched,
 * before it reads users. It opens MainActivity when the first user has a username, and the
 * registration screen otherwise. The score sync is not awaited, so navigation can happen before it
 * finishes.
 */
package com.zaltedex.rp_exam.account

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.LoginUtils
import com.zaltedex.rp_exam.MainActivity
import com.zaltedex.rp_exam.QuizScore
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.SplashLoginActivity
import com.zaltedex.rp_exam.UserInfo
import com.zaltedex.rp_exam.retrofit.RetrofitClient
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PreRegistrationActivity : AppCompatActivity() {
    /**
     * Read from preferences in onCreate. An empty value sends the user to the sign-in screen.
     */
    var email:String?=null
    /**
     * Set in onCreate and dereferenced with !! inside the score callback, so onCreate must open it
     * before any response arrives.
     */
    var database: SQLiteDatabase? = null
    /**
     * Starts as the locally saved list. The registration callback then refills it in place, and
     * the navigation coroutine reads it.
     */
    var users: MutableList<UserInfo> = mutableListOf()
    // Completed once the server's registration answer, or its failure, has been handled.
    private val usersFetched = CompletableDeferred<Unit>()
    // Cancelled when the screen is destroyed, so a closed or rotated screen does not navigate.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_registation)
        // INITIALIZE THE APP
        AppUtils.initialize(applicationContext)
        LoginUtils.initialize(applicationContext)

        // INITIALIZE ADMOB
        MobileAds.initialize(this, InitCompleteListener(0))

        // OPEN DATABASE
        database = AppUtils.openDatabase(this)

        //FETCH EMAIL AND USERNAME
        email = AppUtils.getPreference("email")
        AppUtils.getPreference("username")
        //load the user info list
        users = AppUtils.loadUserInfoList()

        //GET PROGRESSBAR
        val progressBarContainerMain = findViewById<ProgressBar>(R.id.progressBarContainerMain)
        // The null check lets a layout without this bar still load, and the bar stays hidden
        // during the wait.
        if(progressBarContainerMain!=null) progressBarContainerMain.visibility= View.GONE

        // An empty email skips the sync, the wait, the registration request and the rocket image.
        if(email=="")
            startActivity(Intent(this, SplashLoginActivity::class.java))
        else{
            val call = RetrofitClient.apiService.getQuizScore(Uri.encode(email, "UTF-8"))
                // This callback never completes usersFetched, so navigation does not wait for
                // scores.
                call.enqueue(object : Callback<List<QuizScore>> {
                    override fun onResponse(call: Call<List<QuizScore>>, response: Response<List<QuizScore>>) {
                        if (response.isSuccessful) {
                            val quizData = response.body()
                            if (quizData != null) {
                                for (quiz in quizData) {
                                    val values = ContentValues()
                                    values.put("realquizid", quiz.quiznumber)
                                    values.put("catid", quiz.catid)
                                    values.put("score", quiz.quizscore)
                                    values.put("datequiz", quiz.quizdate)

                                    // CHECK IF QUIZ ID EXISTS
                                    var count = 0
                                    var idquiz = 0
                                    // An aggregate with no GROUP BY always returns exactly one
                                    // row, so moveToFirst succeeds even when nothing matches.
                                    // idquiz is only used when count is above 0. If two rows share
                                    // the same catid and realquizid, count is 2 and only the one
                                    // returned _id is updated.
                                    var selectQuery =
                                        "SELECT COUNT(_id), quizscore._id FROM quizscore WHERE quizscore.catid=? AND realquizid=?"
                                    var cursor = database!!.rawQuery(selectQuery, arrayOf(quiz.catid.toString(), quiz.quiznumber.toString()))
                                    cursor.moveToFirst()
                                    count = cursor.getInt(0) // 0 is column in COUNT(_id) above
                                    idquiz = cursor.getInt(1) // 1 is column for quizscore._id above
                                    cursor.close()
                                    // UPDATE THE EXISTING ROW OR INSERT A NEW ONE
                                    if (count > 0)
                                        database!!.update("quizscore", values, "_id=" + idquiz, null)
                                    else
                                        database!!.insert("quizscore", null, values)
                                }
                                // This message is shown even when the server returns an empty
                                // list.
                                Toast.makeText(this@PreRegistrationActivity, "Quiz scores successfully synced.", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@PreRegistrationActivity, "No quiz scores found.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@PreRegistrationActivity, "Failed to fetch quiz scores.", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onFailure(call: Call<List<QuizScore>>, t: Throwable) {
                        Toast.makeText(this@PreRegistrationActivity, "Sorry for the inconvenience. Please try again later.", Toast.LENGTH_LONG).show()
                    }
                })

            //WAIT, THEN OPEN THE NEXT SCREEN
            scope.launch(Dispatchers.Main) {
                try {
                    // Navigation waits two seconds and for the server's registration answer, then
                    // uses users: the server list, or the locally saved one if the server had none.
                    delay(2000)
                    // The wait is the longer of the two: a registration answer after 0.5 s still
                    // waits 2 s, and one after 5 s waits about 5 s.
                    usersFetched.await()
                    if (users.isNotEmpty()) {
                        // Only the first user in the list decides the route.
                        val user = users[0]
                        val username = user.username
                        if (!username.isNullOrEmpty()) {
                            // Registration is marked done before MainActivity opens.
                            AppUtils.savePreference("registrationinfo", "done")
                            startActivity(Intent(this@PreRegistrationActivity, MainActivity::class.java))
                        } else {
                            startActivity(Intent(this@PreRegistrationActivity, RegistartionActivity::class.java))
                        }
                    } else {
                        startActivity(Intent(this@PreRegistrationActivity, RegistartionActivity::class.java))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(this@PreRegistrationActivity, "An error occurred", Toast.LENGTH_SHORT).show()
                }
            }

            //GET REGISTRATION USERNAME STILL TO THE REALTIME
            val callUser = RetrofitClient.apiService.getRegistration(Uri.encode(email, "UTF-8"))
            callUser.enqueue(object : Callback<List<UserInfo>> {
                override fun onResponse(call: Call<List<UserInfo>>, response: Response<List<UserInfo>>) {
                    if (response.isSuccessful) {
                        val quizData = response.body()
                        if (quizData != null) {
                            // The list is cleared and refilled in place rather than replaced, so
                            // the same list object now holds the server's data.
                            users.clear()
                            users.addAll(quizData)
                            // AUTO REFRESH PROFILE
                            AppUtils.saveUserInfoList(users)
                        } else {
                            Toast.makeText(this@PreRegistrationActivity, "No register user found", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@PreRegistrationActivity, "Failed to fetch register data", Toast.LENGTH_SHORT).show()
                    }
                    // This runs on every onResponse path, including errors and a null body, so the
                    // navigation coroutine never waits forever on a response.
                    usersFetched.complete(Unit)
                }

                override fun onFailure(call: Call<List<UserInfo>>, t: Throwable) {
                    Toast.makeText(this@PreRegistrationActivity, "Sorry for inconvenience. Please try again later.", Toast.LENGTH_LONG).show()
                    // A network failure also releases the wait. Navigation then uses the locally
                    // loaded users.
                    usersFetched.complete(Unit)
                }
            })

            //Show the rocket image
            val rocketImage = findViewById<ImageView>(R.id.rocketImage)
            // Shown right after both requests are queued, while the coroutine is still waiting.
            rocketImage.visibility = View.VISIBLE

            }
        }

    override fun onDestroy() {
        // Cancelling the scope stops a pending delay or await, so a destroyed screen does not
        // start the next activity.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
