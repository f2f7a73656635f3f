/*
 * Handles the result of a Retrofit profile-save request. It keeps the activity whose progressBar
 * it hides and the UserInfo that was sent. Every outcome hides the progress bar and shows a toast.
 * Only a 2xx response whose first ResponseModel has status "success" stores userInfo locally and
 * shows the confirmation dialog.
 */
package com.zaltedex.rp_exam.account

import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.DialogClickListener
import com.zaltedex.rp_exam.R
import com.zaltedex.rp_exam.ResponseModel
import com.zaltedex.rp_exam.UserInfo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveUserDataCallback(private val activity: RegistartionActivity, private val userInfo: UserInfo) : Callback<List<ResponseModel>> {
    /**
     * Called for network errors or for failures to build or parse the request, not for HTTP error
     * codes.
     */
    override fun onFailure(call: Call<List<ResponseModel>>, t: Throwable) {
        activity.progressBar!!.visibility = android.view.View.GONE
        android.widget.Toast.makeText(
            activity,
            "Sorry for inconvenience. Please try again later.",
            android.widget.Toast.LENGTH_LONG
        )
            .show()
    }

    override fun onResponse(call: Call<List<ResponseModel>>, response: Response<List<ResponseModel>>) {
        // isSuccessful means a 2xx HTTP code; any other code goes to the final else branch.
        if (response.isSuccessful) {
            if (response.body() != null) {
                // The server message from the first element is toasted whatever its status, so
                // failures reported in the body still reach the user.
                android.widget.Toast.makeText(
                    activity,
                    "" + response.body()!![0].message,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                activity.progressBar!!.visibility = android.view.View.GONE

                if (response.body()!![0].status == "success") {
                    // Replaces the stored list with a one-element list, so RegistartionActivity,
                    // which reads index 0, shows these values the next time it opens.
                    AppUtils.saveUserInfoList(listOf<UserInfo>(userInfo))

                    AlertDialog.Builder(activity)
                        .setTitle("Congrats")
                        .setMessage("Your profile has been updated successfully")
                        .setPositiveButton("OK", DialogClickListener (0))
                        .setIcon(R.drawable.level_two)
                        .create().show()

                }
            } else {
                // Covers a 2xx response whose body is null.
                activity.progressBar!!.visibility = android.view.View.GONE
                android.widget.Toast.makeText(
                    activity,
                    "No register user found",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            activity.progressBar!!.visibility = android.view.View.GONE
            android.widget.Toast.makeText(
                activity,
                "Failed to fetch register data",
                android.widget.Toast.LENGTH_SHORT
            ).show()
        }
    }
}
