/*
 * Inflates a text view with a close button inside a constraint layout and lets callers set the
 * text and the close click listener after construction. Both constructors inflate the child views
 * and then give the layout a freshly generated id.
 */
package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.R;

public class ClosableTextView extends ConstraintLayout {
    private TextView contentView;
    private ImageButton closeButton;

    private String contentText;
    private View.OnClickListener closeListener;

    public ClosableTextView (@NonNull Context context) {
        super(context);
        initViews();
        setId(View.generateViewId());
    }

    public ClosableTextView (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
        setId(View.generateViewId());
    }

    /**
     * Runs during construction, when contentText and closeListener are still null, so the child
     * views get null here and the setters below apply real values later.
     */
    private void initViews () {
        inflate(getContext(), R.layout.widget_rounded_textview_with_close, this);
        contentView = findViewById(R.id.tvContent);
        closeButton = findViewById(R.id.btnClose);
        contentView.setText(contentText);
        closeButton.setOnClickListener(closeListener);
    }

    public void setContentText (String value) {
        contentText = value;
        contentView.setText(value);
    }

    /**
     * Reads back from the TextView rather than from the contentText field.
     */
    public String getContentText () {
        return contentView.getText().toString();
    }

    public void setOnCloseListener (OnClickListener listener) {
        this.closeListener = listener;
        closeButton.setOnClickListener(listener);
    }
}
