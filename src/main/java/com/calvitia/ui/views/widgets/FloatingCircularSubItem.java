/*
 * Wraps a model so build() can inflate a sub item layout and fill its icon and title from the
 * model's getters.
 */
package com.calvitia.ui.views.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvitia.ui.R;
import com.calvitia.ui.models.widget.FloatingCircularSubItemModel;

public class FloatingCircularSubItem {
    private Context context;
    private FloatingCircularSubItemModel model;

    public FloatingCircularSubItem(Context context, FloatingCircularSubItemModel model) {
        this.context = context;
        this.model = model;
    }

    public ConstraintLayout build() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout comes back detached and each build call returns a
        // new instance ready to be added to another view.
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.floating_circular_sub_item_layout,
                null);

        ImageView imgView = layout.findViewById(R.id.iv_icon);
        imgView.setImageResource(model.getIconId());

        TextView txtView = layout.findViewById(R.id.tv_title);
        txtView.setText(model.getTitle());

        return layout;
    }
}
