/*
 * Builds a floating menu: a main button anchored at the parent's bottom end, with sub items on an
 * arc around it that fan out or fold in by animating their circle radius and alpha. setItems must
 * run first, since it creates the main button, stores the sub items and makes any touch on the
 * given parent fold the menu. Main button clicks toggle expansion, while sub item clicks fold the
 * menu and report the item's generated id to the Listener. The isCollapsed flag is shared by these
 * paths and flips as soon as the animations start.
 */
package com.calvitia.ui.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.calvitia.map.utils.UnitsConverter;

import java.util.List;

public class FloatingCircularButton extends ConstraintLayout {
    public interface Listener {
        void onFloatingSubItemClicked (int buttonId);
    }

    /**
     * Static, so every constructor overwrites one value shared by all instances with 144dp
     * converted to pixels.
     */
    private static int expandedRadius;

    private Listener listener = null;
    private ImageButton mainButton;
    private List<ConstraintLayout> subItems;
    private boolean isCollapsed;

    public FloatingCircularButton (Context context) {
        super(context);
        expandedRadius = UnitsConverter.dpToPx(144f, getContext());
    }

    public FloatingCircularButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        expandedRadius = UnitsConverter.dpToPx(144f, getContext());
    }

    public void setItems (int mainItemIcon, List<ConstraintLayout> items, View parent) {
        parent.setOnTouchListener(this::onTouch);
        subItems = items;

        mainButton = new ImageButton(getContext());
        mainButton.setElevation(UnitsConverter.dpToPx(12f, getContext()));
        mainButton.setId(View.generateViewId());
        mainButton.setImageResource(mainItemIcon);
        mainButton.setBackgroundColor(Color.TRANSPARENT);

        int spacingBetweenItemsDp = 45;
        // Main button height grows with item count: three items give 45 * 4 * 0.9 = 162dp.
        float heightOffsetDp = spacingBetweenItemsDp * (items.size() + 1) * 0.9f;

        LayoutParams mainButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, UnitsConverter.dpToPx(heightOffsetDp, getContext()));
        mainButton.setLayoutParams(mainButtonLayoutParams);
        mainButton.setOnClickListener(this::onMainButtonClicked);

        addView(mainButton);

        ConstraintSet mainButtonSet = new ConstraintSet();
        mainButtonSet.clone(this);

        int mainButtonId = mainButton.getId();
        mainButtonSet.connect(mainButtonId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mainButtonSet.connect(mainButtonId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mainButtonSet.applyTo(this);

        View ref = mainButton;

        // sub items are spread over a 30 degree arc next to the main button
        int circleStep = items.size() - 1 > 0 ? 30 / (items.size() - 1) : 15;
        // Angles start at 285 and step down by circleStep, which uses integer division: three
        // items give step 15 and angles 285, 270, 255, while a single item sits at 285.
        int arcStartAngle = 315 - 30;

        for (int i = 0; i < items.size(); i++) {
            ConstraintLayout subItem = items.get(i);
            subItem.setElevation(UnitsConverter.dpToPx(12f, getContext()));

            int subItemId = View.generateViewId();
            subItem.setId(subItemId);

            subItem.setOnClickListener((v) -> this.onSubItemClicked(subItem, v));

            addView(subItem);

            ConstraintSet subItemSet = new ConstraintSet();
            subItemSet.clone(this);
            // Each item starts at radius 0, on top of the main button; its angle is also kept in
            // the tag as a Float.
            subItemSet.constrainCircle(subItemId, ref.getId(), 0, arcStartAngle);
            subItem.setTag((float) arcStartAngle);
            subItemSet.applyTo(this);

            arcStartAngle -= circleStep;
        }

        // isCollapsed starts false, so this call runs and hides the freshly added items.
        collapse();
    }

    private boolean onTouch (View v, MotionEvent event) {
        collapse();
        // Returning false leaves the touch unconsumed so the parent still handles it.
        return false;
    }

    private void onMainButtonClicked (View view) {
        if (!isCollapsed) {
            collapse();
            return;
        }

        if (isCollapsed)
            for (ConstraintLayout subItem : subItems) {
                animateRadius(subItem, 0, expandedRadius);
                subItem.setClickable(true);
            }

        isCollapsed = false;
        requestLayout();
    }

    private void onSubItemClicked (ConstraintLayout item, View view) {
        collapse();
        if (listener != null)
            listener.onFloatingSubItemClicked(item.getId());
    }

    /**
     * Animates a 0-to-1 factor linearly over 100 ms, setting circleRadius to initialValue + diff *
     * factor and fading alpha out when starting above 0, in otherwise; collapsing at factor 0.25
     * gives 75% of the radius and alpha 0.75.
     */
    private static void animateRadius (ConstraintLayout item, int initialValue, int finalValue) {
        int diff = finalValue - initialValue;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) item.getLayoutParams();
        animator.addUpdateListener((anim) -> {
            float factor = (float) anim.getAnimatedValue();
            int newRadius = (int) (initialValue + (diff * factor));

            float alpha;
            if (initialValue > 0)
                alpha = Math.abs(1f - factor);
            else
                alpha = factor;
            layoutParams.circleRadius = newRadius;
            // Setting the mutated params back is what makes the new radius take effect in layout.
            item.setLayoutParams(layoutParams);
            item.setAlpha(alpha);
        });
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void collapse () {
        if (isCollapsed)
            return;

        for (ConstraintLayout subItem : subItems) {
            animateRadius(subItem, expandedRadius, 0);
            subItem.setClickable(false);
        }

        // Set before the animations end, so a click during the 100 ms already sees the new state.
        isCollapsed = true;
        requestLayout();
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }
}
