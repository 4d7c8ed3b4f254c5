/*
 * Keeps one FeedbackItem of per-position ratings and free text, persisted through DiskUtils under
 * the FEEDBACK_ITEM key and sized to the rateIds array. The constructor restores it, changeRate
 * saves the whole item after each change, and submitToServer walks the changed positive ratings
 * before marking the item submitted.
 */
package com.calvitia.ui.utils.repositories;

import android.content.Context;

import com.calvitia.ui.R;
import com.calvitia.ui.models.internal.FeedbackItem;
import com.calvitia.ui.utils.ui.DiskUtils;

public class FeedbackRepository {
    private FeedbackItem feedbackItem;

    private DiskUtils diskUtils;
    private final int[] rateIds;

    public FeedbackRepository(DiskUtils diskUtils, int[] rateIds) {
        this.rateIds = rateIds;

        this.diskUtils = diskUtils;
        feedbackItem = diskUtils.loadFromDisk("FEEDBACK_ITEM", FeedbackItem.class);

        if (feedbackItem == null)
            feedbackItem = new FeedbackItem(rateIds.length);

        // A stored item whose rate count differs from rateIds is dropped. For example, 4 saved
        // rates with 5 ids clears the key and starts a fresh item of 5. A newly created item
        // always passes this check.
        if (feedbackItem.getRateSize() != rateIds.length) {
            diskUtils.clearDisk("FEEDBACK_ITEM");
            feedbackItem = new FeedbackItem(rateIds.length);
        }
    }

    public void submitAnalytics() {

    }

    public void changeRate(int position, float rate) {
        feedbackItem.setRate(position, rate);

        diskUtils.saveToDisk("FEEDBACK_ITEM", feedbackItem);
    }

    public float getRate(int position) {
        return feedbackItem.getRate(position);
    }

    public void tellUsMore(String tellUsMore) {
        // Only changes memory; the text reaches disk with the next changeRate, which saves the
        // whole item.
        feedbackItem.setTellUsMore(tellUsMore);
    }

    public void submitToServer(Context context) {
        if (feedbackItem.getRateSize() != rateIds.length) {
            return;
        }

        for (int i = 0; i < feedbackItem.getRateSize(); i++) {

            if (feedbackItem.getRate(i) > 0 && feedbackItem.isChanged(i)) {
                context.getString(R.string.feedback_submission_rates_screen_header);
                feedbackItem.getRate(i);
            }
        }

        if (!feedbackItem.getTellUsMore().isEmpty() && !feedbackItem.getTellUsMore().equals("")) {
            context.getString(R.string.feedback_submission_tell_us_more_screen_header);
            context.getResources().getInteger(R.integer.feedbackTellMeMoreCustomDimensionID);
            feedbackItem.getTellUsMore();
        }

        feedbackItem.setSubmited();
    }
}
