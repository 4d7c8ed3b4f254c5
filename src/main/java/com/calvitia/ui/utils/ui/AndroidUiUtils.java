/*
 * Static UI helpers: a single shared progress dialog that can be shown and dismissed, a network
 * connectivity check, dp/px conversion by screen density, and a RecyclerView decoration that draws
 * a divider under each child.
 */
package com.calvitia.ui.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

public class AndroidUiUtils {

    /**
     * Holds only the most recently shown dialog; each show call replaces the reference, and
     * dismissLoadingIndicators acts on that one.
     */
    private static ProgressDialog loadingDialog;

    public static void showLoadingIndicatorCancelable(Context context, String message, DialogInterface.OnCancelListener listener) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);

        // Wraps the caller's listener so a null one is allowed; cancelling then just closes the
        // dialog.
        loadingDialog.setOnCancelListener(di -> {
            if (listener != null) listener.onCancel(di);
        });

        loadingDialog.show();
    }

    public static void showLoadingIndicator(Context context, String message) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoadingIndicators() {
        // The reference is cleared only when the dialog was still showing; if it is already gone,
        // the field stays set.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns false for a null context, a missing connectivity service or no active network, and
     * true while the active network is connected or connecting.
     */
    public static boolean isConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float xDpi = metrics.densityDpi;
        // The scale is the logical density dpi over 160, not the physical horizontal dpi. At
        // densityDpi 320, 10 dp gives 20 px.
        float dpi = xDpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * dpi);
    }

    public static int pxToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float xDpi = metrics.densityDpi;
        float dpi = xDpi / DisplayMetrics.DENSITY_DEFAULT;
        // Inverse of dpToPx with the same density scale. At densityDpi 320, 21 px gives 10.5, which
        // rounds to 11 dp.
        return Math.round(px / dpi);
    }

    /**
     * Draws after the children so the divider lies on top, one per attached child, spanning the
     * parent's width inside its left and right padding.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;
        
        public SimpleDividerItemDecoration(Context context) {
            divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height. With a 2 px drawable, child bottom 100 and margin
                // 0, it covers 100 to 102.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
