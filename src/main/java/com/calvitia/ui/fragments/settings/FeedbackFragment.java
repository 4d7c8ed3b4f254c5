/*
 * Builds the feedback form in code rather than from a layout. For each entry of RATE_IDS it adds a
 * question text and a five-star rating bar, then a free-text field and a send button, all stacked
 * in a vertical LinearLayout. A FeedbackRepository, backed by DiskUtils over private shared
 * preferences, supplies each bar's starting rating and receives every change by index. Send passes
 * the text to the repository, asks it to submit, shows a thank-you toast and pops the navigation
 * back stack.
 */
package com.calvitia.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.calvitia.ui.R;
import com.calvitia.ui.utils.repositories.FeedbackRepository;
import com.calvitia.ui.utils.ui.DiskUtils;
import com.google.gson.Gson;

/**
 * The settings screen's "Send feedback" (feedback_fragment): one rating per question, kept by
 * {@link FeedbackRepository} as soon as it changes, and a free text; Send submits them and closes
 * the screen.
 */
public class FeedbackFragment extends Fragment {

    /**
     * The position of each question in this array is the index passed to getRate and changeRate,
     * so reordering the entries moves stored ratings to other questions.
     */
    private static final int[] RATE_IDS = {R.string.feedback_rate_finding_the_way,
            R.string.feedback_rate_position, R.string.feedback_rate_search};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // A new repository is created on every onCreateView; ratings carry over only through the
        // shared preferences file named here.
        FeedbackRepository feedbackRepository = new FeedbackRepository(new DiskUtils(
                context.getSharedPreferences("CALVITIA_FEEDBACK", Context.MODE_PRIVATE), new Gson()), RATE_IDS);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Views are added in array order, so with three ids the column holds question, bar,
        // question, bar, question, bar, and then the text field and button.
        for (int i = 0; i < RATE_IDS.length; i++) {
            TextView question = new TextView(context);
            question.setText(RATE_IDS[i]);
            column.addView(question);
            RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            // A step size of 1 limits ratings to whole stars, from 0 to 5.
            ratingBar.setStepSize(1);
            ratingBar.setRating(feedbackRepository.getRate(i));
            // A copy of i, because the lambda needs an effectively final value; each listener then
            // writes to its own index.
            int position = i;
            // The listener is attached after setRating, so loading the stored rating does not
            // write it back. fromUser is not checked.
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> feedbackRepository.changeRate(position, rating));
            column.addView(ratingBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        EditText tellUsMore = new EditText(context);
        tellUsMore.setHint(R.string.feedback_tell_us_more_hint);
        column.addView(tellUsMore);
        Button send = new Button(context);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(view -> {
            // The text is handed over only when Send is pressed; text typed and left without
            // sending is not passed to the repository.
            feedbackRepository.tellUsMore(tellUsMore.getText().toString());
            feedbackRepository.submitToServer(context);
            Toast.makeText(context, R.string.feedback_thank_you, Toast.LENGTH_SHORT).show();
            // Closes the screen right after submitting; the toast uses the context captured in
            // onCreateView.
            NavHostFragment.findNavController(this).popBackStack();
        });
        column.addView(send);
        return column;
    }
}
