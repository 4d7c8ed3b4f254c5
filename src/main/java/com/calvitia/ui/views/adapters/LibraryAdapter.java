/*
 * Shows a list of library attribution entries as RecyclerView rows. onCreateViewHolder inflates a
 * row layout, and the ViewHolder looks up its five text views once. onBindViewHolder then fills
 * those views from the item at the given position. The adapter keeps a reference to the list
 * passed to its constructor, and getItemCount reports that list's current size.
 */
package com.calvitia.ui.views.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;

import java.util.ArrayList;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {
    private ArrayList<LibraryItem> items;


    public LibraryAdapter(ArrayList<LibraryItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attribution_lib_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.titleView.setText(items.get(i).title);
        viewHolder.authorView.setText(items.get(i).author);
        viewHolder.descView.setText(items.get(i).desc);
        viewHolder.urlView.setText(items.get(i).url);
        viewHolder.licenseView.setText(items.get(i).license);

        // Rows are recycled, so the else branch restores visibility on a row whose URL line was
        // hidden for an earlier item with no URL.
        if (viewHolder.urlView.getText().equals(""))
            viewHolder.urlView.setVisibility(View.GONE);
        else
            viewHolder.urlView.setVisibility(View.VISIBLE);

        // Sets the author text to black at alpha 0x80, about half opacity, on every bind.
        viewHolder.authorView.setTextColor(Color.argb(0x80, 0, 0, 0));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView authorView;
        private TextView descView;
        private TextView urlView;
        private TextView licenseView;

        /**
         * Looks up the views once per holder, so repeated binds reuse them instead of searching
         * the row again.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_lib_title);
            authorView = itemView.findViewById(R.id.tv_lib_author);
            descView = itemView.findViewById(R.id.tv_lib_desc);
            urlView = itemView.findViewById(R.id.tv_lib_url);
            licenseView = itemView.findViewById(R.id.tv_lib_license);
        }
    }
}
