/*
 * Shows a titled button with a progress bar that fills over a timeout, reporting taps and timeout
 * expiry to a Listener. Constructors chain down to the ones that obtain styled attributes, and
 * init reads title and timeout from them, inflates the layout and prepares an animator driving the
 * progress bar. start() runs that animator, and when it ends the container briefly shows as
 * pressed before onTimeOut fires.
 */
package com.calvitia.ui.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvitia.ui.R;

public class TimerButton extends RelativeLayout {
    public interface Listener {
        void onClick ();

        void onTimeOut ();
    }

    private ViewGroup container;
    private ProgressBar progressBar;
    private TextView titleView;

    // attributes
    private String title;
    private int timeout;
    /**
     * Held only until init reads from it and recycles it.
     */
    private final TypedArray attributes;

    private ObjectAnimator animator;

    private Listener listener;

    public TimerButton (Context context) {
        this(context, null);
    }

    public TimerButton (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerButton (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TimerButton, defStyleAttr, 0);
        init();
    }

    public TimerButton (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TimerButton, defStyleAttr, defStyleRes);
        init();
    }

    private void init () {
        title = attributes.getString(R.styleable.TimerButton_title);
        // Timeout in milliseconds, 5000 when the attribute is missing.
        timeout = attributes.getInt(R.styleable.TimerButton_timeout, 5000);
        attributes.recycle();

        inflate(getContext(), R.layout.timer_button_layout, this);

        container = findViewById(R.id.container);
        titleView = findViewById(R.id.tvTitle);

        titleView.setText(title);
        container.setOnClickListener(this::onContainerClicked);

        progressBar = findViewById(R.id.pbTimer);
        // A max of 360 matches the animator's end value, so the bar is full exactly when the
        // timeout elapses.
        progressBar.setMax(360);
        animator = ObjectAnimator.ofInt(progressBar, "progress", 360).setDuration(timeout);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd (Animator animation) {
                // this is to simulate pressed state for a tap on the button
                container.setPressed(true);
                // The 150 ms delay keeps the pressed look visible before the listener is told of
                // the timeout.
                container.postDelayed(this::notifyTimeOut, 150);
            }

            private void notifyTimeOut () {
                setPressed(false);
                if (listener != null) {
                    listener.onTimeOut();
                }
            }
        });
    }

    private void onContainerClicked (View view) {
        if (listener != null) {
            listener.onClick();
        }
    }

    // public forwarding methods

    public void start () {
        animator.start();
    }

    public void setListener (Listener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the animator's duration, not the timeout field, so it applies to the next start
     * and getTimeout reads it back from the animator.
     */
    public void setTimeout (long value) {
        animator.setDuration(value);
    }

    public long getTimeout () {
        return animator.getDuration();
    }

    public void setTitle (String value) {
        titleView.setText(value);
    }

    public CharSequence getTitle () {
        return titleView.getText();
    }
}
