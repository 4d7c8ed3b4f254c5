/*
 * Static helpers for Android screens: showing and hiding the soft keyboard, vibrating, finding
 * list item views, building and showing dialogs (an exit prompt and a progress spinner), centering
 * a toolbar title, sharing text, building resource URIs, and encoding an image or a SHA-256 hash
 * as Base64. It also places radial buttons along an arc around a center point. The methods share
 * no state and can be called in any order, but the dialog and view methods touch views and
 * windows, so they belong on the UI thread.
 */
package com.calvitia.ui.utils.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.OnActionCompleteCallback;
import com.calvitia.ui.utils.ui.AndroidUiUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AndroidHelper {

    // Does nothing when no view has focus, because the hide call needs a window token from the
    // focused view.
    public static void hideKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // Like hideKeyboard, this only acts when the activity has a focused view to attach the
    // keyboard to.
    public static void showKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }

    // Uses the application context to get the input service, so any context works, and the given
    // view becomes the keyboard's target.
    @SuppressLint("ServiceCast")
    public static void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    // Always vibrates for a fixed 500 milliseconds.
    public static void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    // Visible rows are reused as they are, and any other position gets a new view built by the
    // adapter with no view to recycle. For example, if the first visible position is 10 with 5
    // children, the visible range is 10..14, so position 12 returns child 2 and position 20 asks
    // the adapter.
    public static View getAdapterViewByPosition(int position, AdapterView<?> adapterView) {
        final int firstListItemPosition = adapterView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + adapterView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return adapterView.getAdapter().getView(position, null, adapterView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return adapterView.getChildAt(childIndex);
        }
    }

    // The callback fires only when a connection is available, and then always with true; when
    // there is no connection nothing is called.
    public static void checkConnectionAndNotify(Context vCtx, OnActionCompleteCallback resCallback) {
        boolean connection = AndroidUiUtils.isConnectionAvailable(vCtx);
        // Check connection - no sense to continue if no connection
        if (connection && resCallback != null) {
            resCallback.onActionComplete(true);
        }
    }

    // The dialog cannot be cancelled with back or an outside tap, so the user must pick a button.
    // Negative only closes it, while positive closes it and ends the activity.
    public static void leaveAppDialog(Activity activity) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogContent = inflater.inflate(R.layout.dialog_calvitia_general, null);

        dialogBuilder.setView(dialogContent);
        final AlertDialog dialog = dialogBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }

        dialog.setCancelable(false);

        Button btnNegative = dialogContent.findViewById(R.id.btn_popup_negative);
        Button btnPositive = dialogContent.findViewById(R.id.btn_popup_positive);
        TextView tvPopupText = dialogContent.findViewById(R.id.tv_popup_text);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On Lollipop and later, finishAndRemoveTask also removes the task from the recent
                // apps list; older versions only finish the activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.finishAndRemoveTask();
                } else {
                    activity.finish();
                }
            }
        });

        tvPopupText.setText(R.string.app_exit_confirm_text);

        dialog.show();
    }

    // Finds the title view by searching the toolbar for views showing the current title text and
    // takes the first match as a TextView. Stretching it to the full width is what lets centered
    // gravity put the text in the middle of the toolbar; with no match nothing changes.
    public static void centerToolbarTitle(@NonNull final Toolbar toolbar) {
        final CharSequence title = toolbar.getTitle();
        final ArrayList<View> outViews = new ArrayList<>(1);
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty()) {
            final TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER);
            final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT;
            toolbar.requestLayout();
        }
    }

    // Compresses to JPEG at quality 85 and encodes without line breaks; any failure yields null.
    public static String getImageBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static void tellAFriend(Context context) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.tell_friend_content));
        Intent chooserIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.tell_friend_title));
        // NEW_TASK lets the chooser start from a context that is not an activity, such as the
        // application context.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    public static @NonNull
    Uri getUriFromResource(@NonNull final Context context, @AnyRes int resId) throws Resources.NotFoundException {
        final Resources res = context.getResources();
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + res.getResourcePackageName(resId)
                        + '/' + res.getResourceTypeName(resId)
                        + '/' + res.getResourceEntryName(resId));
    }

    /**
     * Method is responsible to hash (SHA-256 algorithm) and encode incoming string.
     *
     * @param dataToHash source string to encode
     * @return encoded hash string
     */
    public static String hashAndEncode(String dataToHash) {

        // Stays null if SHA-256 is not available. The input is read as UTF-8, and the 32-byte
        // digest always encodes to 44 Base64 characters with padding.
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] dataToEncode = digest.digest(dataToHash.getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeToString(dataToEncode, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException exception) {
            // ignore algorithm exceptions
        }
        return result;
    }

    /**
     * Want Progress Bar to be displayed as {@link AlertDialog}, that can be used in different use cases.
     * Method will handle and display customized progress dialog with the appropriate message that is passed to this method
     * and within specified {@link Context}.
     *
     * @param context     application context to be used for display AlertDialog. <code>NOT NULL</code> param!
     * @param msg         title message to be displayed within progress bar. <code>NOT NULL</code> param!
     * @param msgFontSize size of the message to be displayed in progress domain.
     * @return instance of {@link AlertDialog} that was created inside this method and displayed on the screen
     */
    public static AlertDialog startProgressAlertDialog(Context context, String msg, int padding, float msgFontSize, boolean cancelable) {

        // Put progress element and text message into the linear layout
        LinearLayout linearLayoutProgress = new LinearLayout(context);
        // An empty message gives a bare spinner: no padding, no text view, and transparent
        // backgrounds. A non-empty message adds padding and a black text label beside the spinner.
        linearLayoutProgress.setOrientation(LinearLayout.HORIZONTAL);
        if (!msg.isEmpty()) {
            linearLayoutProgress.setPadding(padding, padding, padding, padding);
        } else {
            linearLayoutProgress.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_white));
        }
        linearLayoutProgress.setGravity(Gravity.CENTER);
        // The same wrap-content, centered params object is set on both the row and the spinner.
        LinearLayout.LayoutParams layoutParamsWWC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsWWC.gravity = Gravity.CENTER;
        linearLayoutProgress.setLayoutParams(layoutParamsWWC);

        ProgressBar progressBarEle = new ProgressBar(context);
        progressBarEle.setIndeterminate(true);
        if (!msg.isEmpty()) {
            progressBarEle.setPadding(0, 0, padding, 0);
        } else {
            progressBarEle.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_white));
        }
        progressBarEle.setLayoutParams(layoutParamsWWC);

        LinearLayout.LayoutParams layoutParamsWWEW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsWWEW.gravity = Gravity.CENTER;

        linearLayoutProgress.addView(progressBarEle);

        if (!msg.isEmpty()) {
            TextView tvMsg = new TextView(context);
            tvMsg.setText(msg);
            tvMsg.setTextColor(Color.parseColor("#000000"));
            tvMsg.setTextSize(msgFontSize);
            tvMsg.setLayoutParams(layoutParamsWWEW);
            linearLayoutProgress.addView(tvMsg);
        }

        // A Holo light dialog theme with no action bar frames the custom row.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        dialogBuilder.setCancelable(cancelable);
        dialogBuilder.setView(linearLayoutProgress);

        // Displaying progress message to user
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // Processing setting up progress look
        Window window = dialog.getWindow();
        // The window is resized only after show(): its attributes are copied, then set to wrap
        // content, so the window fits the spinner and text instead of the theme's default width.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
        }

        return dialog;
    }

    // Walks from the view up through each parent. On every ancestor it sets the width to wrap
    // content, and it also centers the gravity horizontally when the params are frame or window
    // params. The walk stops when a parent is not a View or there is no parent, and then the
    // topmost view reached asks for a new layout.
    protected void forceWrapContent(View v) {
        // Start with the provided view
        View current = v;

        // Travel up the tree until fail, modifying the LayoutParams
        do {
            // Get the parent
            ViewParent parent = current.getParent();

            // Check if the parent exists
            if (parent != null) {
                // Get the view
                try {
                    current = (View) parent;
                } catch (ClassCastException e) {
                    // This will happen when at the top view, it cannot be cast to a View
                    break;
                }

                // Modify the layout params and tell the layout
                ViewGroup.LayoutParams params;
                try {
                    params = current.getLayoutParams();
                    if (params instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                    } else if (params instanceof WindowManager.LayoutParams) {
                        ((WindowManager.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                    }
                } catch (ClassCastException e) {
                    // the cast may fail in some crazy-modified-layout, just give up
                    break;
                }
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        } while (current.getParent() != null);

        // Request a layout to ensure everything works
        current.requestLayout();
    }

    // Returns buttonCount screen points spread evenly along an arc of deviationAngle degrees
    // around (centerX, centerY). The radius starts from the view distance plus the button radius,
    // is adjusted, and is then clamped to [viewRadiusMin, viewRadiusMax].
    public static List<Point> radialButtonFindDistributedPoints(int buttonCount, float deviationAngle, boolean clockwise, int centerX, int centerY, float buttonRadius, float distanceToViewCenter, float viewRadiusMin, float viewRadiusMax) {

        List<Point> radialButtonCenterPoints = new ArrayList<>();

        // Dividing by buttonCount + 1 keeps every button strictly inside the arc. With 90 degrees
        // and 2 buttons the step is 30, so the buttons sit 30 and 60 degrees from the arc's start
        // and 15 degrees either side of its middle.
        float stepAngle = deviationAngle / (buttonCount + 1); // consider the central sector

        distanceToViewCenter = distanceToViewCenter + buttonRadius;  // do not overlap with view circle

        double cosStepAngle = Math.cos(stepAngle);
        float halfCos = (float) (0.5 * cosStepAngle);
        float halfRoot = (float) Math.sqrt(2.0f * distanceToViewCenter * distanceToViewCenter + cosStepAngle * cosStepAngle) * 0.5f;
        float distanceMax = halfCos + halfRoot;

        // The distance becomes halfCos + halfRoot when that is positive, and halfCos - halfRoot
        // otherwise; the clamp that follows bounds the result in either case.
        if (distanceMax > 0.0f) {
            distanceToViewCenter = distanceMax;
        } else {
            distanceToViewCenter = halfCos - halfRoot;
        }

        distanceToViewCenter = Math.min(Math.max(distanceToViewCenter, viewRadiusMin), viewRadiusMax);

        // Coordinate system: +X right, +Y down (screen coordinates in Android),
        // for anticlockwise direction we revert rotation sign positions in order to get angle increasing

        float startAngle;

        // Angle of the middle sector
        if (clockwise) {
            // Clockwise starts at 180 plus half the arc and steps downward. With 90 degrees and 2
            // buttons it starts at 225 and gives 195 and 165, centered on 180 (the -X side).
            startAngle =        (deviationAngle * 0.5f) + 180.0f; // add 180 degree to follow clockwise order
        } else {
            // Anticlockwise starts at minus half the arc and steps upward. With 90 degrees and 2
            // buttons it starts at -45 and gives -15 and 15, centered on 0 (the +X side).
            startAngle = -1.0f * deviationAngle * 0.5f; // follow +X to +Y (anticlockwise) order
        }

        for (int i = 0; i < buttonCount; i++) {
            double sectorAngle;
            if (clockwise) { // follow clockwise order
                sectorAngle = startAngle - (i + 1) * stepAngle;
            } else {
                sectorAngle = startAngle + (i + 1) * stepAngle;
            }
            int btnCenterX = (int) Math.round(centerX + distanceToViewCenter * Math.cos(Math.toRadians(sectorAngle)));
            // The sine is subtracted because screen Y grows downward, so positive angles are drawn
            // above the center.
            int btnCenterY = (int) Math.round(centerY - distanceToViewCenter * Math.sin(Math.toRadians(sectorAngle))); // screen coordinate system
            radialButtonCenterPoints.add(new Point(btnCenterX, btnCenterY));
        }

        return radialButtonCenterPoints;
    }
}
