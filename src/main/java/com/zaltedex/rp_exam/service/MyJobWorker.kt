/*
 * WorkManager job that uploads one quiz score to the server. It reads email, category, quiz
 * number, score and date from its input data and builds a URL-encoded form body. It POSTs that
 * body over a plain URLConnection and reads the whole reply as text. A reply other than "err"
 * finishes the work as success. An error reply or any exception returns retry, so WorkManager
 * schedules the job again.
 */
package com.zaltedex.rp_exam.service

import android.content.Context
import android.util.Base64
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class MyJobWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val email: String? =inputData.getString("email")
        // Keys missing from the input data fall back to -1, and that -1 is sent to the server as
        // the text "-1".
        val quizscore: Int = inputData.getInt("quizscore",-1)
        val catid: Int = inputData.getInt("catid",-1)
        val realquizid: Int = inputData.getInt("realquizid",-1)
        val todays: String? = inputData.getString("todays")

        try {
            // The body is built as key=value pairs joined by "&". A missing email or date is null,
            // and URLEncoder.encode throws NullPointerException on null, which the outer catch
            // turns into a retry.
            val data = (URLEncoder.encode("email", "UTF-8")
                    + "=" + URLEncoder.encode(email, "UTF-8")
                    + "&" + URLEncoder.encode("catid", "UTF-8")
                    + "=" + URLEncoder.encode(catid.toString(), "UTF-8")
                    + "&" + URLEncoder.encode("quiznumber", "UTF-8")
                    + "=" + URLEncoder.encode(realquizid.toString(), "UTF-8")
                    + "&" + URLEncoder.encode("quizscore", "UTF-8")
                    + "=" + URLEncoder.encode(quizscore.toString(), "UTF-8")
                    + "&" + URLEncoder.encode("quizdate", "UTF-8")
                    + "=" + URLEncoder.encode(todays, "UTF-8"))
            var reader: BufferedReader? = null
            // The fallback base URL is stored Base64-encoded and is decoded here as UTF-8.
            var link = String(
                Base64.decode(
                    "aHR0cHM6Ly9pbXJhbmFwcHMuY29tL3NpdGVzL2d5YW5tYW56YXJpL2FwcHpvbmUvcnBleGFtL2FwaXMv",
                    Base64.DEFAULT
                ),
                StandardCharsets.UTF_8
            )
            var mainURL = System.getProperty("api.base.url") ?: link
            try {
                // Defined URL  where to send data
                val url = URL(mainURL + "httppostquizscore.php")

                // Send POST data request
                val conn = url.openConnection()
                // Turning on output makes the connection send the form as a POST request body.
                conn.doOutput = true
                val wr: OutputStreamWriter = OutputStreamWriter(conn.getOutputStream())
                wr.write(data)
                wr.close()

                // Get the server response
                reader = BufferedReader(InputStreamReader(conn.getInputStream()))
                val sb = StringBuilder()
                var line: String? = null

                // Read Server Response
                while ((reader.readLine().also { line = it }) != null) {
                    // Append server response in string
                    sb.append(line)
                }
                val text = sb.toString()

                reader.close()

                // Only the exact reply "err" fails; an empty reply or any other text counts as
                // success.
                if ("err" != text) {

                    return Result.success()
                }

            } catch (e: Exception) {
            } finally {
                try {
                    reader?.close()
                } catch (e: Exception) {
                }
            }
        }catch (e:Exception){
        }
        // Reached after an "err" reply or any exception, so WorkManager runs the job again later.
        return Result.retry()
    }
}
