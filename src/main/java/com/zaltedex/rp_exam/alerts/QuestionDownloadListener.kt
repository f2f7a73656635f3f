/*
 * Stores a downloaded batch of questions in the local database and then moves the user on.
 * onResponse walks the JSON array and turns each object into a questions row. It then stamps
 * today's date into updation_info and, when the activity's maxId is ahead of the saved question
 * counter, moves that counter forward in allGK_prefs. The listener works on the activity's
 * database, index, counter and maxId fields, so the activity must have set database before the
 * response arrives. A JSONException ends the work with a toast, yet the category screen still
 * opens if the array was non-empty.
 */
package com.zaltedex.rp_exam.alerts

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.android.volley.Response
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.category.MainCategoryActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Volley listener for the question download: [target] is the NotificationClickActivity that made
 * the request; [kind] is kept from the shared callback constructor and not read.
 */
class QuestionDownloadListener(
  @JvmField val target: NotificationClickActivity,
  @JvmField val kind: Int,
) : Response.Listener<JSONArray> {

  override fun onResponse(response: JSONArray) {
    var i: Int
    var response_size: Int

    try {
      // Set before the loop, so the index check below still opens the category screen when a later
      // entry fails to parse.
      target.index = response.length()
      response_size = response.length()

      i = 0
      while (i < response_size) {
        // An element that is not a JSON object throws ClassCastException here, which the catch
        // below does not handle.
        val u = response[i] as JSONObject

        // getString turns number values into text, so an id sent as the number 51 is stored as
        // "51".
        val question_id = u.getString("id")
        val question_question = u.getString("question")
        val question_option_a = u.getString("opta")
        val question_option_b = u.getString("optb")
        val question_option_c = u.getString("optc")
        val question_option_d = u.getString("optd")
        val question_answer = u.getString("ans")
        val question_category_id = u.getString("catid")
        val question_explanation = u.getString("explanation")
        val question_image = u.getString("img")
        val question_your_answer = u.getString("yourans")

        val newEntry = ContentValues()
        newEntry.put("_id", question_id)
        newEntry.put("question", question_question)
        newEntry.put("opta", question_option_a)
        newEntry.put("optb", question_option_b)
        newEntry.put("optc", question_option_c)
        newEntry.put("optd", question_option_d)
        newEntry.put("ans", question_answer)
        newEntry.put("catid", question_category_id)
        // Every inserted row starts with status 0, whatever the response holds.
        newEntry.put("status", 0)
        newEntry.put("explanation", question_explanation)
        newEntry.put("img", question_image)
        newEntry.put("yourans", question_your_answer)
        // Each object becomes one row; an object missing any of these keys throws JSONException,
        // and rows already inserted stay.
        target.database!!.insertOrThrow("questions", null, newEntry)

        i++
      }

      val updateDate = Date()
      // Stored as day-month-year with dashes, in the default locale, and written only to the row
      // whose id is 1.
      val today = SimpleDateFormat("dd-MM-yyyy").format(updateDate)
      val updater = ContentValues()
      updater.put("updationdate", today)
      // If updation_info has no row with id 1, this changes nothing and throws nothing.
      target.database!!.update("updation_info", updater, "id=1", null)

      // Defaults to 1200 when the key was never written. Example: counter 1200 and maxid 1250
      // store lastquid = 1200 and lastquidnow = 1250; when counter is at least maxid, both keys
      // are left unchanged.
      target.counter = target.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
        .getInt("lastquidnow", 1200)
      // This listener only reads maxId and never sets it.
      if (target.counter < target.maxId) {
        val currentId = target.counter
        target.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
          .edit().putInt("lastquid", currentId).apply()
        val latestId = target.maxId
        target.baseContext.getSharedPreferences("allGK_prefs", Context.MODE_PRIVATE)
          .edit().putInt("lastquidnow", latestId).apply()
      }
    } catch (e: JSONException) {
      Toast.makeText(
        target.applicationContext,
        target.getString(R.string.something_went_wrong),
        Toast.LENGTH_LONG
      ).show()
    }
    // Runs outside the try, so it also runs after a JSONException; an empty array leaves index at
    // 0 and stays on this screen.
    if (target.index > 0) {
      // The intent is built on baseContext, but the activity itself starts it.
      val activityOpen = Intent(target.baseContext, MainCategoryActivity::class.java)
      target.startActivity(activityOpen)
    }
  }
}
