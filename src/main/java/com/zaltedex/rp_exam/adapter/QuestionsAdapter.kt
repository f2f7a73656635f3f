/*
 * Binds one answered question row for review. Each text column is Base64-decoded by
 * AppUtils.decodeBase64, parsed as HTML and flattened to plain text before display. The question
 * is numbered from the cursor position, and the explanation block and the image are hidden when
 * their columns carry no content. The four options are marked by comparing the ans and yourans
 * letters with "a" to "d": the correct option gets the correct icon, a different chosen option
 * gets the wrong icon, and the rest are cleared.
 */
package com.zaltedex.rp_exam.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.cursoradapter.widget.ResourceCursorAdapter

import com.zaltedex.rp_exam.AppUtils
import com.zaltedex.rp_exam.R

class QuestionsAdapter(context: Context?, layout: Int, c: Cursor?, flags: Int) :
    ResourceCursorAdapter(context, layout, c, flags) {
    /**
     * Range lint is suppressed because getColumnIndex may return -1, so every column named here
     * must exist in the cursor.
     */
    @SuppressLint("Range")
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Find fields to populate in inflated template
        val pos = cursor.position + 1
        val question = view.findViewById<TextView>(R.id.question)
        val optionA = view.findViewById<TextView>(R.id.option1)
        val optionB = view.findViewById<TextView>(R.id.option2)
        val optionC = view.findViewById<TextView>(R.id.option3)
        val optionD = view.findViewById<TextView>(R.id.option4)
        val explanation = view.findViewById<TextView>(R.id.explanation)
        val img = view.findViewById<ImageView>(R.id.imageques)
        val correctLetter = cursor.getString(cursor.getColumnIndex("ans"))
        val yourLetter = cursor.getString(cursor.getColumnIndex("yourans"))
        // Populate fields with extracted properties
        val ques = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("question")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        val optionAString = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("opta")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        val optionBString = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("optb")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        val optionCString = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("optc")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        val optionDString = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("optd")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        val explanationString = Html.fromHtml(
            AppUtils.decodeBase64(
                cursor.getString(
                    cursor.getColumnIndex("explanation")
                )
            ), Html.FROM_HTML_MODE_LEGACY
        ).toString()
        question.text = "$pos. $ques"
        optionA.text = optionAString
        optionB.text = optionBString
        optionC.text = optionCString
        optionD.text = optionDString
        explanation.text = explanationString
        val explanationLL = view.findViewById<LinearLayout>(R.id.explanation_ll)
        // "nothing", an empty string and "0" all count as no explanation and hide its whole
        // layout.
        if (explanationString == "nothing" || explanationString.isEmpty() || explanationString == "0") explanationLL.visibility =
            View.GONE
        else explanationLL.visibility = View.VISIBLE
        val thumbnail = cursor.getString(cursor.getColumnIndex("img"))
        // The img column holds a raw resource name; an empty name hides the image, and both
        // branches set visibility because row views are reused.
        if (thumbnail.isEmpty()) img.visibility = View.GONE else {
            img.setImageResource(
                context.resources.getIdentifier(
                    thumbnail, "raw", context.packageName
                )
            )
            img.visibility = View.VISIBLE
        }
        AppUtils.logMessage(correctLetter + yourLetter + "ans" + pos)
        // Option letters must be lowercase "a" to "d"; any other ans or yourans value matches no
        // entry, so no icon appears for it.
        val textViewMap = mapOf(
            "a" to optionA,
            "b" to optionB,
            "c" to optionC,
            "d" to optionD
        )

        val colorMap = mapOf(
            "correct" to ContextCompat.getColor(context, R.color.yellow),
            "wrong" to ContextCompat.getColor(context, R.color.red_theme),
            "default" to ContextCompat.getColor(context, R.color.light_gray_color)
        )

        // A drawable id of 0 clears the end icon.
        val drawableMap = mapOf(
            "correct" to R.drawable.correct,
            "wrong" to R.drawable.wrong,
            "default" to 0
        )

        // The when block checks correctLetter first, so a correct choice shows only the correct
        // icon; with ans "b" and yourans "c", b is marked correct, c is marked wrong, and a and d
        // are cleared.
        for ((option, textView) in textViewMap) {
            when {
                correctLetter == option -> {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableMap["correct"] ?: 0, 0)
                }
                yourLetter == option -> {
                    // set wrong theme
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableMap["wrong"] ?: 0, 0)
                    textView.setTypeface(null, Typeface.NORMAL)
                }
                else -> {
                    // Clearing here matters because a recycled row may still carry icons from a
                    // previous question.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableMap["default"] ?: 0, 0)
                    textView.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }
}
