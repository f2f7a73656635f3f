/*
 * Binds one category row from a cursor: its name, an icon looked up by drawable name, a badge for
 * new questions, a two-part progress bar and a practice-sheet caption. The sheet count comes from
 * the TotalQu column and the number_of_questions_per_sheet integer resource. The scoring column
 * and the unscored remainder of full sheets become the two layout weights of the bar.
 */
package com.zaltedex.rp_exam.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cursoradapter.widget.ResourceCursorAdapter

import com.zaltedex.rp_exam.R

class CategoryAdaptor(context: Context, layout: Int, c: Cursor?, flags: Int) : ResourceCursorAdapter(context, layout, c, flags)
{
    @SuppressLint("Range", "SetTextI18n", "DiscouragedApi")
    override fun bindView(view: View, context: Context, cursor: Cursor)
    {
        val NewQu =  cursor.getInt(cursor.getColumnIndex("NewQu"))
        val catname = view.findViewById<TextView>(R.id.catnamedb)
        catname.text = cursor.getString(cursor.getColumnIndex("catname"))



        val practice = view.findViewById<TextView>(R.id.practice)
        val questionPerSheet = view.resources.getInteger(R.integer.number_of_questions_per_sheet)
        val totalQues = cursor.getInt(cursor.getColumnIndex("TotalQu"))
        // Integer division drops partial sheets, so a TotalQu of 45 with 20 questions per sheet
        // gives 2 sheets.
        val practiceSheets = totalQues / questionPerSheet;
        val scoring = cursor.getInt(cursor.getColumnIndex("scoring"))

        // Counts the questions in full sheets that are not yet scored: with 2 sheets of 20 and a
        // scoring of 25, this is 15, so the bar splits 25 to 15.
        val sheetUnattempt = questionPerSheet * practiceSheets - scoring

        val img = view.findViewById<ImageView>(R.id.caticon)
        val thumbnail = cursor.getString(cursor.getColumnIndex("img"))
        // getIdentifier returns 0 when no drawable has the name taken from the img column.
        img.setImageResource(context.resources.getIdentifier(thumbnail, "drawable", context.packageName))

        val newText = view.findViewById<TextView>(R.id.new_text)
        newText.text = " $NewQu New"
        // The badge appears only for a positive NewQu count.
        if (NewQu > DEFAULT_VALUE) {
            newText.visibility =
                View.VISIBLE
        } else {
            newText.visibility = View.GONE
        }

        // A width of 0 with weights makes the two segments share the row in proportion to scoring
        // and sheetUnattempt.
        val scorelp =  LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, scoring.toFloat())
        val unattemptlp =  LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, sheetUnattempt.toFloat())

        val progUnattempted = view.findViewById<LinearLayout>(R.id.progress_unattempted)
        val progScore = view.findViewById<LinearLayout>(R.id.progress_score)
        progUnattempted.layoutParams = unattemptlp
        progScore.layoutParams = scorelp

        val practicetxt = view.findViewById<LinearLayout>(R.id.practicetxt)
        // Fewer questions than one sheet, such as a TotalQu of 15 with 20 per sheet, hides the
        // caption row and shows the AllTopic string instead.
        if ( practiceSheets < 1 ) {
            practicetxt.visibility = View.GONE
            practice.setText(R.string.AllTopic)
        }
        else {
            practicetxt.visibility = View.VISIBLE
            // The caption gives the sheet count and the total question count, for example 2 sheets
            // with 45 questions.
            practice.setText( "$practiceSheets अभ्यास पत्र "  + "($totalQues प्रश्न)" )

        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }

}
