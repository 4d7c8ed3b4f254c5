/*
 * Measures a card so its content box (size minus padding) keeps a width-to-height ratio taken from
 * the ratio XML attribute, defaulting to 1. The constructors that receive attributes read the
 * ratio once, and onMeasure applies it on every layout pass by measuring normally first and then
 * shrinking one side.
 */
package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.calvitia.ui.R;

public class CardViewAspectRatio extends androidx.cardview.widget.CardView {
    /**
     * Width divided by height of the content area inside the padding; stays 1 for the code-only
     * constructor.
     */
    private float aspectRatio = 1;

    public CardViewAspectRatio (Context context) {
        super(context);
    }

    public CardViewAspectRatio (Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CardViewAspectRatio (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes (Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardViewAspectRatio, 0, 0);
        try {
            aspectRatio = a.getFloat(R.styleable.CardViewAspectRatio_ratio, 1);
        }
        finally {
            // Recycling in finally hands the TypedArray back even if reading the float throws.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modifiedWidth = getMeasuredWidth();
        int modifiedHeight = getMeasuredHeight();
        int matchWidth = modifiedWidth - getPaddingLeft() - getPaddingRight();
        float matchHeight = modifiedHeight - getPaddingTop() - getPaddingBottom();
        int newWidthMeasureSpec = (int) (matchHeight * aspectRatio);
        int newHeightMeasureSpec = (int) (matchWidth / aspectRatio);
        // Shrinks whichever side is too long: with ratio 2 and a 300x100 content box, 300 > 200 so
        // width becomes 200; with 100x100, 100 is not above 200 so height becomes 50.
        if (matchWidth > newWidthMeasureSpec) {
            modifiedWidth = newWidthMeasureSpec + getPaddingLeft() + getPaddingRight();
        }
        else {
            modifiedHeight = newHeightMeasureSpec + getPaddingTop() + getPaddingBottom();
        }
        // Measuring again with EXACTLY specs fixes the adjusted size as final.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(modifiedWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(modifiedHeight, MeasureSpec.EXACTLY)
        );
    }
}
