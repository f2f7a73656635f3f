package com.zaltedex.rp_exam

import android.content.Context
import android.content.SharedPreferences
import androidx.credentials.CredentialManager
import kotlin.jvm.JvmStatic

/**
 * Keeps its own references, but initialize opens the same "<appname>_prefs" file as
 * AppUtils.initialize, so both share keys.
 */
class LoginUtils {
    companion object {
        internal var preferences: SharedPreferences? = null
        internal var credentialManager: CredentialManager? = null


        @JvmStatic
        fun initialize(context: Context) {
            preferences = context.applicationContext.getSharedPreferences(context.getString(R.string.appname) + "_prefs", Context.MODE_PRIVATE)
            credentialManager = CredentialManager.create(context.applicationContext)
        }

        // Messages are not logged
        fun logMessage(message: String) {
        }

        /**
         * A missing key returns "", never null. It throws if initialize has not run.
         */
        fun getPreference(key: String): String {
            val preferences = preferences ?: throw IllegalArgumentException("Utils not initialized. Call initialize() first.")
            return preferences.getString(key, "") ?: ""
        }

        fun savePreference(key: String, value: String) {
            val preferences = preferences ?: throw IllegalArgumentException("Utils not initialized. Call initialize() first.")
            preferences.edit()?.putString(key, value)?.apply()
        }
    }
}
