package com.calvitia.template_core.ui.welcome;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The welcome screens' view: a centred column of buttons, each leading on in the welcome flow.
 */
final class WelcomeButtons {

    private final LinearLayout column;

    WelcomeButtons(Context context) {
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
    }

    WelcomeButtons add(int textRes, View.OnClickListener onClick) {
        Button button = new Button(column.getContext());
        button.setText(textRes);
        button.setOnClickListener(onClick);
        column.addView(button);
        return this;
    }

    View view() {
        return column;
    }
}
