/*
 * Decides at launch whether the user is already signed in and, if not, offers a sign-in button
 * that leads to a Credential Manager request. onCreate reads the saved email and username
 * preferences. A non-empty email goes straight to navigateAfterDelay, which picks a
 * NavigationRunnable mode from the username. startLogin asks Credential Manager for a credential
 * and passes the response to handleCredentialResponse, which acts only on a Google ID token: it
 * stores the user's name, email and photo, then navigates. credentialManager must be set in
 * onCreate before startLogin runs.
 */
package com.zaltedex.rp_exam

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.zaltedex.rp_exam.databinding.ActivitySplashBinding
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashLoginActivity : AppCompatActivity() {
    var binding: ActivitySplashBinding? = null
    private lateinit var credentialManager: CredentialManager
    /**
     * Both fields are filled once in onCreate from stored preferences and are not updated by the
     * sign-in path.
     */
    private var email:String = ""
    private var username:String = ""
    companion object {
        @JvmStatic
        fun handleCredentialResponse(activity: SplashLoginActivity, result: GetCredentialResponse) {
            // Only a CustomCredential carrying a Google ID token can lead to navigation; the
            // passkey and password branches only log.
            when (val credential = result.credential) {
                is PublicKeyCredential -> {
                    val responseJson = credential.authenticationResponseJson
                    LoginUtils.logMessage(responseJson)
                }

                is PasswordCredential -> {
                    val username = credential.id
                    // The password is deliberately left out of the log.
                    LoginUtils.logMessage(username)
                }

                is CustomCredential -> {
                    if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                        try {
                            val googleIdTokenCredential = GoogleIdTokenCredential
                                .createFrom(credential.data)
                            // Only name, email and photo come from the token; every other field is
                            // left empty.
                            val user = UserInfo(
                                _id = "",
                                name = "${googleIdTokenCredential.displayName}",
                                username = "",
                                phone = "",
                                dated = "",
                                uid = "",
                                kshetra = "",
                                coaching = "",
                                district = "",
                                referral = "",
                                rollnum = "",
                                passinfo = "",
                                appcredit = "",
                                email = "${googleIdTokenCredential.id}",
                                photo = "${googleIdTokenCredential.profilePictureUri}"
                            )
                            // The user list is saved before the email check, so it is stored even
                            // when navigation is skipped.
                            AppUtils.saveUserInfoList(listOf(user))
                            LoginUtils.logMessage(user.toString())
                            // With an empty email nothing is navigated and the user stays on this
                            // screen.
                            if(user.email!="") {
                                LoginUtils.savePreference("name", "${user.name}")
                                LoginUtils.savePreference("email", "${user.email}")
                                LoginUtils.savePreference("profile_photo", "${user.photo}")
                                activity.navigateAfterDelay()
                            }
                        } catch (e: GoogleIdTokenParsingException) {
                            // A token that cannot be parsed is ignored; the user stays on this screen.
                        }
                    } else {
                        // Other CustomCredential types
                    }
                }

                else -> {
                    // Other types of credentials
                }
            }
        }
    }

    /**
     * username is the value read in onCreate; the Google sign-in path never updates it, so after a
     * fresh sign-in this usually opens PreRegistrationActivity.
     */
    fun navigateAfterDelay() {
        if(username=="")
        {
            // postDelayed queues the navigation on the view's thread, so this can be called from
            // the sign-in coroutine; NavigationRunnable finishes this screen to keep it out of the back stack.
            window.decorView.postDelayed(NavigationRunnable(this, 0), 500)
        }
        else
        {
            // A saved username selects mode 1 instead of 0, with the same 500 ms delay.
            window.decorView.postDelayed(NavigationRunnable(this, 1), 500)
        }

    }
    suspend fun startLogin(request: GetCredentialRequest) {
        LoginUtils.logMessage("Request: $request")
        try {
            // This suspends until the user picks an account or the request fails, and it reports
            // failure by throwing a GetCredentialException subclass.
            val result = credentialManager.getCredential(
                context = this,
                request = request
            )
            LoginUtils.logMessage("result: $result")
            // A successful result is handled on whatever dispatcher called startLogin, with no
            // switch to Main.
            handleCredentialResponse(this, result)
        } catch (e: GetCredentialException) {
            // The error path switches to Main so the toast and view change run on the UI thread,
            // whichever dispatcher startLogin runs on.
            withContext(Dispatchers.Main) {
                showLoginError(e)
            }
        }
    }
    private fun showLoginError(e: GetCredentialException) {
        // The progress bar is hidden for every error type, not only the one that shows a toast.
        binding?.progressBar?.visibility = View.GONE
        when(e)
        {
            is NoCredentialException -> {
                // NoCredentialException means the device offered no matching account, so the user
                // is told; other errors are only logged.
                val errorMessages = "No account logged in. Please log in with Google in device."
                Toast.makeText(this@SplashLoginActivity, errorMessages, Toast.LENGTH_LONG).show()
            }
            else -> {
                LoginUtils.logMessage("Error retrieving credentials: ${e.message}")
            }
        }
        LoginUtils.logMessage("1. $e")
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Both helpers are initialized with this activity before the preference reads below.
        LoginUtils.initialize(this)
        AppUtils.initialize(this)
        // This must be set here, because startLogin reads this lateinit field and would throw if
        // it ran first.
        credentialManager = CredentialManager.create(this)
        // Both views start hidden, and the button is shown only when no email is stored.
        binding?.progressBar?.visibility = View.GONE
        binding?.button?.visibility = View.GONE
        email = LoginUtils.getPreference("email")
        username = LoginUtils.getPreference("username")
        // A stored email counts as a previous sign-in, so no button is shown and navigation begins
        // at once.
        if(email.length>0)
        {
            navigateAfterDelay()
        }
        else
        {
            binding?.button?.visibility = View.VISIBLE
            binding?.button?.setOnClickListener(ClickActionListener(this, ClickActionListener.Action.SIGN_IN))
        }
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        googleApiAvailability.isGooglePlayServicesAvailable(this)
        LoginUtils.logMessage("UUID: ${UUID.randomUUID()}")
    }


}
