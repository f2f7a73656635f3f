/*
 * Retrofit contract for the quiz backend: each method names a server script, and calling it
 * returns a Call that runs only when executed or enqueued. Email lookups pass the address as a
 * query parameter, and uploads send their model as a converted request body.
 */
package com.zaltedex.rp_exam.retrofit

import com.zaltedex.rp_exam.QuizScore
import com.zaltedex.rp_exam.ResponseModel
import com.zaltedex.rp_exam.UserInfo
import com.zaltedex.rp_exam.blogs.Blog
import com.zaltedex.rp_exam.quiz.QuizScoreModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {
    @GET("updates_api.php")
    fun getBlogs(): Call<List<Blog>>

    @GET("checkregistration.php")
    fun getRegistration(@Query("email") email: String): Call<List<UserInfo>>

    @POST("httppostregistration.php")
    fun updateUserData(@Body data: UserInfo): Call<List<ResponseModel>>

    @GET("httpgetquizscore.php")
    fun getQuizScore(@Query("email") email: String):Call<List<QuizScore>>

    /**
     * Unlike updateUserData, which expects a JSON array, this endpoint's response is parsed as a
     * single ResponseModel object.
     */
    @POST("add_quiz_score_api.php")
     fun addQuizScore(
        @Body data: QuizScoreModel
    ):Call<ResponseModel>


}
