/*
 * Sends the registration form to the server. The click copies the signed-in name, email, photo and
 * referral code, plus the typed and selected form values, into one UserInfo. It then shows the
 * progress bar and enqueues the update call, handing SaveUserDataCallback the activity and the
 * same UserInfo for when the server answers.
 */
package app.account

import android.view.View
import android.widget.RadioGroup
import com.zaltedex.rp_exam.UserInfo
import com.zaltedex.rp_exam.account.RegistartionActivity
import com.zaltedex.rp_exam.account.SaveUserDataCallback
import com.zaltedex.rp_exam.retrofit.RetrofitClient

/**
 * Profile submit button: builds a UserInfo from the form and the signed-in user the activity holds,
 * and saves it on the server; SaveUserDataCallback handles the answer.
 */
class ProfileSubmitListener(@JvmField val activity: RegistartionActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // _id, uid, dated, rollnum and passinfo always go out empty. With no radio button checked,
        // checkedIndex gives "-1", because the checked id is -1 and no child matches it. Each !!
        // throws if the activity has not bound that view yet.
        val user = UserInfo(
            _id = "",
            name = activity.name,
            email = activity.email,
            uid = "",
            photo = activity.profilePhoto,
            dated = "",
            username = activity.nameField!!.text.toString(),
            phone = activity.phoneField!!.text.toString(),
            district = activity.districtSpinner!!.selectedItem.toString(),
            coaching = checkedIndex(activity.coachingGroup!!),
            kshetra = checkedIndex(activity.kshetraGroup!!),
            referral = activity.referralCode,
            rollnum = "",
            passinfo = "",
            appcredit = activity.creditField!!.text.toString()
        )
        activity.progressBar!!.visibility = View.VISIBLE
        // enqueue returns at once, and the answer arrives later on SaveUserDataCallback.
        RetrofitClient.apiService.updateUserData(user).enqueue(SaveUserDataCallback(activity, user))
    }

    /** The checked button's child index, the form RegistartionActivity reads back. */
    private fun checkedIndex(group: RadioGroup): String =
        group.indexOfChild(group.findViewById(group.checkedRadioButtonId)).toString()
}
