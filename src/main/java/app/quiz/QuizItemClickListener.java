package app.quiz;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zaltedex.rp_exam.quiz.QuizListActivityNew;
import com.zaltedex.rp_exam.quiz.QuizQuestionActivity;

/**
 * Opens the question screen for a tapped quiz list row. It passes the list screen's current
 * category id and the tapped row's position as intent extras.
 */
public final class QuizItemClickListener implements AdapterView.OnItemClickListener {
    public final QuizListActivityNew activity;

    public QuizItemClickListener(QuizListActivityNew quizListActivityNew) {
        this.activity = quizListActivityNew;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Intent intent = new Intent(activity, QuizQuestionActivity.class);
        intent.putExtra("catid", activity.catId);
        // Position is the zero-based row index, so the third row sends 2; the id argument is not
        // passed on.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
