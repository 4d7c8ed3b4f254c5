/*
 * A FrameLayout that clips its content and its own background to a rectangle whose chosen corners
 * are rounded, optionally drawing a border along that outline. Attributes set the radius, the
 * corner flags, circle mode, border and elevation. Radius, flag and circle changes go through
 * updatePath, which rebuilds the clip path and the background corner radii from the current
 * bounds. The path is built only after the first layout since attachment; draw clips to it, lets
 * the superclass draw, then strokes the border.
 */
package com.calvitia.ui.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.calvitia.ui.R;

public class RoundedCornerLayout extends FrameLayout {
    private Path path = new Path();
    private final Paint borderPaint = new Paint();
    private final RectF bounds = new RectF();
    /**
     * Shared scratch array that cornerRadiiFor fills with pairs of x and y radii, clockwise from
     * top-left.
     */
    private final float[] radii = new float[8];


    private int cornerRadius;
    private boolean roundAsCircle;
    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    private int borderWidth;
    private int borderColor;
    private float elevation;
    /**
     * False until the first layout after attaching to a window; updatePath does nothing while it
     * is false.
     */
    private boolean laidOut = false;
    /**
     * Filled with the border color at full alpha and installed as the view background, with the
     * same corner radii as the clip path.
     */
    private GradientDrawable background = new GradientDrawable();

    public RoundedCornerLayout(Context ctx) {
        super(ctx);
        initAttributes(ctx, null, 0, 0);
    }

    public RoundedCornerLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initAttributes(ctx, attrs, 0, 0);
    }

    public RoundedCornerLayout(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initAttributes(ctx, attrs, defStyle, 0);
    }

    public RoundedCornerLayout(
            Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(ctx, attrs, defStyleAttr, defStyleRes);
        initAttributes(ctx, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context ctx, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a;
        // In the layout editor no attributes are read and no background, border paint or elevation
        // is set up.
        if (isInEditMode()) {
            return;
        }
        a = ctx.obtainStyledAttributes(attrs, R.styleable.RoundedLayout, defStyle, defStyleRes);
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedLayout_rlRoundedCornerRadius, 0);

        // All corner flags default to false, so a radius alone rounds no corner until at least one
        // flag is set.
        roundAsCircle = a.getBoolean(R.styleable.RoundedLayout_rlRoundAsCircle, false);
        roundTopLeft = a.getBoolean(R.styleable.RoundedLayout_rlRoundTopLeft, false);
        roundTopRight = a.getBoolean(R.styleable.RoundedLayout_rlRoundTopRight, false);
        roundBottomLeft = a.getBoolean(R.styleable.RoundedLayout_rlRoundBottomLeft, false);
        roundBottomRight = a.getBoolean(R.styleable.RoundedLayout_rlRoundBottomRight, false);

        borderWidth =
                a.getDimensionPixelSize(R.styleable.RoundedLayout_rlRoundingBorderWidth, 0);
        borderColor = a.getColor(R.styleable.RoundedLayout_rlRoundingBorderColor, 0);

        if (a.hasValue(R.styleable.RoundedLayout_rlRoundingElevation)) {
            // Without this attribute, elevation keeps its default of 0.
            elevation = a.getDimensionPixelSize(R.styleable.RoundedLayout_rlRoundingElevation, 0);

        }
        a.recycle();

        setRoundingElevation(elevation);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the path and the canvas is clipped to that path, so only the
        // inner half shows. Doubling the width makes the visible border borderWidth pixels; for
        // example, a 3 px border is drawn as a 6 px stroke.
        borderPaint.setStrokeWidth(borderWidth << 1);

        // OR-ing in 0xFF000000 forces the alpha to opaque, so a half-transparent 0x80FF0000
        // becomes 0xFFFF0000.
        background.setColor(borderColor | 0xFF000000);
        background.setCornerRadii(cornerRadiiFor(cornerRadius));
        // Goes to the superclass directly because this class's own background setters ignore their
        // argument.
        super.setBackgroundDrawable(background);
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        // Also records the value so getRoundingElevation returns it when elevation is set through
        // this standard setter.
        this.elevation = elevation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // Returns early until the first layout after attachment has happened.
        updatePath();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(0, 0, right - left, bottom - top);
        // Only the first layout builds the path; later size changes rebuild it through
        // onSizeChanged.
        if (!laidOut) {
            laidOut = true;
            updatePath();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the next layout after reattaching rebuild the path.
        laidOut = false;
    }

    private void updatePath() {
        if (!laidOut) {
            return;
        }

        // If radius > 0, then use this. Otherwise, check to see if we've been set
        // to circular mode
        float radius = cornerRadius;
        if (roundAsCircle) {
            // Half the longer side, so a 200 x 100 view gets radius 100.
            radius = Math.max(bounds.width(), bounds.height()) / 2.0f;
        }

        path.reset();
        // The radius is applied only to corners whose flag is set; the background gets the same
        // radii so it matches the clipped shape.
        path.addRoundRect(bounds, cornerRadiiFor(radius), Path.Direction.CW);
        path.close();

        background.setCornerRadii(cornerRadiiFor(radius));
    }

    /**
     * create values for Path.addRoundRect(RectF, float[], Path.Direction) and
     * GradientDrawable.setCornerRadii(float[]) according to which corners
     * should be rounded.
     * <p>
     * https://developer.android.com/reference/android/graphics/Path#addRoundRect(android.graphics.RectF, float[], android.graphics.Path.Direction)
     */
    private float[] cornerRadiiFor(float radius) {
        // With radius 16 and only top-left and bottom-right set, the array becomes
        // 16,16,0,0,16,16,0,0.
        radii[0] = roundTopLeft ? radius : 0;
        radii[1] = roundTopLeft ? radius : 0;

        radii[2] = roundTopRight ? radius : 0;
        radii[3] = roundTopRight ? radius : 0;

        radii[4] = roundBottomRight ? radius : 0;
        radii[5] = roundBottomRight ? radius : 0;

        radii[6] = roundBottomLeft ? radius : 0;
        radii[7] = roundBottomLeft ? radius : 0;
        return radii;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw confines the background and children to the rounded outline.
        canvas.clipPath(path);
        super.draw(canvas);
        // A border color of 0 is fully transparent, so the stroke is skipped because it would draw
        // nothing.
        if ((borderWidth > 0) && (borderColor != 0)) {
            canvas.drawPath(path, borderPaint);
        }
    }



    /**
     * Stores the value and applies it through the overriding setElevation on Lollipop and later,
     * or through ViewCompat before that.
     */
    public void setRoundingElevation(float elevation) {
        this.elevation = elevation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        } else {
            ViewCompat.setElevation(this, elevation);
        }
    }

    public void setRoundingBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            // Doubled for the same clipping reason as in initAttributes.
            borderPaint.setStrokeWidth(borderWidth << 1);
            postInvalidate();
        }
    }

    public void setRoundingBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            borderPaint.setColor(this.borderColor);
            // The background follows the border color at full opacity, as set up in
            // initAttributes.
            background.setColor(this.borderColor | 0xFF000000);
            postInvalidate();
        }
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        if (roundAsCircle != this.roundAsCircle) {
            this.roundAsCircle = roundAsCircle;
            // Rebuilds the path now so the redraw uses the circle radius or the corner radius.
            updatePath();
            postInvalidate();
        }
    }

    public void setRoundedCornerRadius(int cornerRadius) {
        setRoundedCornerRadius(cornerRadius, true, true, true, true);
    }

    public void setRoundedCornerRadius(int cornerRadius, boolean roundTopLeft,
                                       boolean roundTopRight, boolean roundBottomRight, boolean roundBottomLeft) {
        // Nothing is rebuilt or redrawn when the radius and all four flags already match.
        if ((this.cornerRadius != cornerRadius)
                || (this.roundTopLeft != roundTopLeft)
                || (this.roundTopRight != roundTopRight)
                || (this.roundBottomLeft != roundBottomLeft)
                || (this.roundBottomRight != roundBottomRight)) {
            this.cornerRadius = cornerRadius;
            this.roundTopLeft = roundTopLeft;
            this.roundTopRight = roundTopRight;
            this.roundBottomLeft = roundBottomLeft;
            this.roundBottomRight = roundBottomRight;

            updatePath();
            postInvalidate();
        }
    }

    public int getRoundedCornerRadius() {
        return cornerRadius;
    }

    public boolean isRoundAsCircle() {
        return roundAsCircle;
    }

    public boolean isRoundTopLeft() {
        return roundTopLeft;
    }

    public boolean isRoundTopRight() {
        return roundTopRight;
    }

    public boolean isRoundBottomLeft() {
        return roundBottomLeft;
    }

    public boolean isRoundBottomRight() {
        return roundBottomRight;
    }

    public int getRoundingBorderWidth() {
        return borderWidth;
    }

    public int getRoundingBorderColor() {
        return borderColor;
    }

    public float getRoundingElevation() {
        return elevation;
    }

    /**
     * Required override to null-op since we draw the background ourselves, consider
     * using the borderColor attribute instead
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // no-op
    }

    /**
     * Required override to null-op since we draw the background ourselves
     */
    @Override
    public void setBackground(Drawable background) {
        // no-op
    }
}
