/*
 * Builds each row of the quiz list from a QuizModel. A row shows the quiz name, the score as a
 * percentage of the configured questions per quiz, and a badge picked by that percentage. It also
 * shows a two-part bar whose correct and wrong parts are sized by layout weight.
 */
package com.zaltedex.rp_exam.quiz

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zaltedex.rp_exam.R

class QuizAdapter(activity: QuizListActivityNew, private val quizList: ArrayList<QuizModel>) :
    ArrayAdapter<QuizModel?>(activity, R.layout.quizrow_items, quizList) {
    @SuppressLint("ViewHolder", "SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val inflater =
            context.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        convertView = inflater.inflate(R.layout.quizrow_items, parent, false)
        val textView = convertView.findViewById<TextView>(R.id.quizitemname)
        val textView2 = convertView.findViewById<TextView>(R.id.quizscore)
        val quizNum = quizList[position].getquizname()
        val qscore = quizList[position].getquizscore()
        textView.text = quizNum
        textView2.text = "$qscore"
        val iv = convertView.findViewById<ImageView>(R.id.quizimage)
        // Read for each row from an integer resource, so the percentage and the bar split use the
        // same total.
        val totalQuestions = convertView.resources.getInteger(R.integer.questions_per_quiz)
        // Integer division truncates: if the resource were 25 and the score 17, 1700 / 25 gives
        // 68%.
        val percentage = qscore * 100 / totalQuestions
        textView2.text = "$percentage%"
        val remainingQuestions = totalQuestions - qscore
        // The badge bands are below 60, 60 to 79, 80 to 99, and 100 or more; 68% lands in the
        // second band.
        if (percentage < 60) {
            iv.setImageResource(R.drawable.badge0)
        } else if (percentage < 80) {
            iv.setImageResource(R.drawable.badge2)
        } else if (percentage < 100) {
            iv.setImageResource(R.drawable.badge3)
        } else {
            iv.setImageResource(R.drawable.firsticon)
        }
        // With width 0 and weights set to the score and the remaining questions, the two bars
        // split the row in proportion; 17 and 8 give 68% and 32%.
        val paramsCorrect =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                qscore.toFloat()
            )
        val paramsWrong =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                remainingQuestions.toFloat()
            )
        val wrongBar = convertView.findViewById<LinearLayout>(R.id.wrong)
        val correctBar = convertView.findViewById<LinearLayout>(R.id.correct)
        wrongBar.layoutParams = paramsWrong
        correctBar.layoutParams = paramsCorrect
        return convertView
    }
}
