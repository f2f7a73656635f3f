/*
 * Static helpers shared by the app's activities. initialize stores an application-scoped
 * SharedPreferences and CredentialManager in companion fields, and the preference, user-list,
 * blog-cache and logout methods read those fields, so initialize must run first. getPreference,
 * savePreference and logout throw IllegalArgumentException when the field is unset, whereas
 * updateBlogList and loadUserInfoList use safe calls and skip the write or return an empty list.
 */
package com.zaltedex.rp_exam

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CredentialManager
import com.zaltedex.rp_exam.account.RegistartionActivity
import com.zaltedex.rp_exam.blogs.Blog
import com.zaltedex.rp_exam.dbhelper.ExternalDbOpenHelper
import com.zaltedex.rp_exam.other.AboutActivity
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

/**
 * Static helpers. Every preference method needs initialize to have run first, and the non-null
 * checks throw IllegalArgumentException if it hasn't.
 */
class AppUtils {
    companion object {
        /**
         * Null until initialize runs, and replaced on every later call to it; LoginUtils keeps
         * separate references to the same file.
         */
        internal var preferences: SharedPreferences? = null
        internal var credentialManager: CredentialManager? = null


        @JvmStatic
        fun initialize(context: Context) {
            // The application context keeps the activity from being held in static fields. The
            // file name matches LoginUtils.initialize, so both classes read and write the same
            // preferences file.
            preferences = context.applicationContext.getSharedPreferences(context.getString(R.string.appname) + "_prefs", Context.MODE_PRIVATE)
            credentialManager = CredentialManager.create(context.applicationContext)
        }

        /**
         * Decodes with Base64.DEFAULT and reads the bytes as UTF-8; on bad input it returns text
         * starting "Decoding failed:" instead of throwing.
         */
        fun decodeBase64(base64String: String): String =
            try {
                val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
                String(decodedBytes, Charsets.UTF_8)
            } catch (e: Exception) {
                "Decoding failed: ${e.message}"
            }

        fun openAboutActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }

        fun openPlayStore(activity: AppCompatActivity){

            try {
                // The market: scheme opens the store app; if no app handles it,
                // ActivityNotFoundException sends the same search to the store's web page instead.
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:example_publisher")))

            } catch (e: ActivityNotFoundException) {

                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=example_publisher")))

            }

        }


        fun openMainActivity(activity: AppCompatActivity){
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }

        fun openRegistrationActivity(activity: AppCompatActivity){
            activity.startActivity(Intent(activity, RegistartionActivity::class.java))
        }

        // Messages are not logged
        fun logMessage(message: String) {
        }

        // Messages are not logged, as in the one-argument form
        fun logMessage(tag: String, message: String?) {
        }

        /**
         * Caches the blog list as JSON under "BlogsList", the key BlogsActivity reads on start.
         */
        fun updateBlogList(blogs: List<Blog>) {
            // Serialized with the BlogListTypeToken type so the JSON matches what a
            // MutableList<Blog> reader expects; before initialize the safe calls skip the write
            // without throwing.
            preferences?.edit()?.putString("BlogsList", Gson().toJson(blogs, BlogListTypeToken().type))?.apply()
        }

        /**
         * Returns [html] without its script and style elements; a null input gives "".
         */
        fun sanitizeHtml(context: Context, html: String?): String =
            (html ?: "").replace(Regex("(?is)<(script|style)\\b.*?</\\1\\s*>"), "")


        fun logout(activity: AppCompatActivity) {
            val preferences = preferences
                ?: throw IllegalArgumentException("Utils not initialized. Call initialize() first.")
            // clear removes every key, including email and regId, so the next MainActivity start
            // sends the user to the login splash and subscribes to the topic again.
            preferences.edit()?.clear()?.apply()

            val databaseFile = activity.getDatabasePath("rpexam04212024enc.sqlite")
            if (databaseFile.exists()) {
                databaseFile.delete()
            }

            // Redirect to splash screen
            activity.startActivity(Intent(activity, SplashLoginActivity::class.java))
        }

        fun openDatabase(context : Context): SQLiteDatabase? {
            val externalDbOpenHelper = ExternalDbOpenHelper(context)
            // Opens the file at DB_PATH plus the helper's dbName; CREATE_IF_NECESSARY creates an
            // empty file when none exists instead of failing.
            externalDbOpenHelper.database = SQLiteDatabase.openDatabase(ExternalDbOpenHelper.DB_PATH + externalDbOpenHelper.dbName, null,
                SQLiteDatabase.CREATE_IF_NECESSARY)

            return externalDbOpenHelper.database
        }

        fun getPreference(key: String): String {
            val preferences = preferences ?: throw IllegalArgumentException("Utils not initialized. Call initialize() first.")
            // getString is a platform call whose result Kotlin treats as nullable, so the elvis
            // keeps the rule that a missing key gives "".
            return preferences.getString(key, "") ?: ""
        }

        fun savePreference(key: String, value: String) {
            val preferences = preferences ?: throw IllegalArgumentException("Utils not initialized. Call initialize() first.")
            preferences.edit()?.putString(key, value)?.apply()
        }

        fun loadUserInfoList(): MutableList<UserInfo> {
            // Unlike getPreference this does not throw before initialize; a null preferences field
            // or an absent key both give a new empty list.
            val json = preferences?.getString("userInfoList", null)

            return if (json != null) {
                // The anonymous subclass captures the full generic type, so Gson builds UserInfo
                // objects instead of untyped maps.
                val type = object : TypeToken<MutableList<UserInfo>>() {}.type
                Gson().fromJson(json, type)
            } else {
                mutableListOf()
            }
        }

        fun saveUserInfoList(userInfoList: List<UserInfo>) {
            val editor = preferences?.edit()
            val json = Gson().toJson(userInfoList)
            editor?.putString("userInfoList", json)
            editor?.apply()
            // Stores the save time as epoch milliseconds in text. Before initialize the list write
            // above is silently skipped, but this call then throws.
            savePreference("userinfolist_time", System.currentTimeMillis().toString())
        }


        fun sendFeedback(activity: AppCompatActivity) {

            val selectorIntent = Intent(Intent.ACTION_SEND)
            // message/rfc822 limits the offered targets to apps that handle email messages, and
            // the chooser lets the user pick one each time.
            selectorIntent.type = "message/rfc822"
            selectorIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
            selectorIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback from "+activity.getString(R.string.appname))
            selectorIntent.putExtra(Intent.EXTRA_TEXT,"Please write your feedback here.......")

            try {
                activity.startActivity(Intent.createChooser(selectorIntent, "Send mail..."))
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }


        }
    }
}
