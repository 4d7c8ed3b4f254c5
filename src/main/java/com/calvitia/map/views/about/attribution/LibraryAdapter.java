/*
 * Binds a list of LibraryItem records to RecyclerView rows showing title, author, description, URL
 * and license text. Each ViewHolder caches the five TextViews of one row, and each bind fills them
 * from the item at that position.
 */
package com.calvitia.map.views.about.attribution;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.R;

import java.util.ArrayList;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ViewHolder> {
    /**
     * Held as given, not copied, so the caller's list is the live data source.
     */
    private ArrayList<LibraryItem> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView authorView;
        private TextView descView;
        private TextView urlView;
        private TextView licenseView;

        public ViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_lib_title);
            authorView = (TextView) v.findViewById(R.id.tv_lib_author);
            descView = (TextView) v.findViewById(R.id.tv_lib_desc);
            urlView = (TextView) v.findViewById(R.id.tv_lib_url);
            licenseView = (TextView) v.findViewById(R.id.tv_lib_license);
        }
    }

    LibraryAdapter(ArrayList<LibraryItem> myDataSet) {
        mDataset = myDataSet;
    }

    @Override
    public LibraryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attribution_lib_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each field is read from mDataset afresh; a position past the list size throws
        // IndexOutOfBoundsException.
        holder.titleView.setText(mDataset.get(position).title);
        holder.authorView.setText(mDataset.get(position).author);
        holder.descView.setText(mDataset.get(position).desc);
        holder.urlView.setText(mDataset.get(position).url);
        holder.licenseView.setText(mDataset.get(position).license);

        // Recycled holders may keep a previous row's visibility, so both branches set it. An empty
        // URL hides its line with GONE, so the line takes no space.
        if (holder.urlView.getText().equals("")) {
            holder.urlView.setVisibility(View.GONE);
        } else {
            holder.urlView.setVisibility(View.VISIBLE);
        }

        // The color is ARGB black at alpha 0x80, about half opacity, and it is applied to every
        // author line.
        holder.authorView.setTextColor(0x80000000);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so an empty list shows no rows.
        return mDataset.size();
    }
}
