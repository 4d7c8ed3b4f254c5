/*
 * Supplies one button per region id/name pair to a GridView and sizes that grid to its content.
 * The constructor reads button size and spacing dimensions and the screen size, then derives how
 * many columns fit and a height cap. swapItems replaces the data, notifies the grid, and uses
 * those values to set the grid's height and visibility. getView builds or reuses a Button, styles
 * it by Type, and reports clicks with the position and type to the listener given to
 * setButtonListener. getItem returns null, so callers map a position to a region id with getId.
 */
package com.calvitia.ui.views.adapters.property_lists;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.content.ContextCompat;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.property_list.PropertySearchCountryCityButtonOnClickListener;
import com.calvitia.ui.models.beans.buildings.BuildingRegions.RegionIdNamePair;

import java.util.ArrayList;

/**
 * Adapter for the grid that shows countries and cities in the property search.
 * The number of columns will adjust based on the width of the screen.
 */

public class PropertyListSearchCountryCityGridAdapter extends BaseAdapter {
    public static final String TAG = PropertyListSearchCountryCityGridAdapter.class.getName();

    /**
     * Indicates if the buttons are for country (black) or city (red);
     */
    public enum Type {Country, City};

    private Context context;
    private Type type;
    private GridView gridView;
    private PropertySearchCountryCityButtonOnClickListener buttonClickListener;

    private double buttonHeight = 0;
    private double verticalSpace = 0;

    /**
     * Number of columns that fit in the screen width.
     */
    private double columnCount = 0;

    /**
     * Maximum height of the grid.
     */
    private double maxHeight = 0;

    private ArrayList<RegionIdNamePair> regionPairs = new ArrayList<>();

    public PropertyListSearchCountryCityGridAdapter(Context context, Type type, GridView gridView) {
        this.context = context;
        this.type = type;
        this.gridView = gridView;
        buttonHeight = context.getResources().getDimension(R.dimen.building_search_country_city_grid_height);
        double buttonWidth = context.getResources().getDimension(R.dimen.building_search_country_city_grid_width);
        double horizontalSpace = context.getResources().getDimension(R.dimen.building_search_country_city_grid_horizontal_space);
        verticalSpace = context.getResources().getDimension(R.dimen.building_search_country_city_grid_vertical_space);
        // Adding one spacing to the width allows for n buttons needing only n-1 gaps. For example,
        // a width of 1080, a button of 300 and spacing of 20 give (1080+20)/320 = 3.43, which
        // floors to 3 columns.
        columnCount = Math.floor((Resources.getSystem().getDisplayMetrics().widthPixels + horizontalSpace) / (buttonWidth + horizontalSpace));
        maxHeight = 0.3 * (double)Resources.getSystem().getDisplayMetrics().heightPixels; // Can only be 30% (0.3) of screen
    }

    public void setButtonListener(PropertySearchCountryCityButtonOnClickListener listener) {
        buttonClickListener = listener;
    }

    /**
     * The position must be within the list from the last swapItems; an index outside it makes the
     * list access throw.
     */
    public int getId(int position) {
        return regionPairs.get(position).getId();
    }

    /**
     * Stores the given list itself rather than a copy, then sizes the grid from it right after
     * notifying the grid.
     */
    public void swapItems(ArrayList<RegionIdNamePair> newList) {
        regionPairs = newList;
        this.notifyDataSetChanged();

        // Size the grid to fit its rows, capped at maxHeight; hide it when empty.
        int rows = (int)Math.ceil(regionPairs.size() / columnCount);


        double newHeight = (rows * buttonHeight) + ((rows -1) * verticalSpace);
        if (newHeight >= maxHeight) {
            newHeight = maxHeight;
        }

        gridView.getLayoutParams().height = (int)newHeight;
        gridView.setVisibility((int)newHeight > 0 ? View.VISIBLE : View.GONE);
        // Changing the layout params alone does not re-measure the view; this call makes the new
        // height take effect.
        gridView.requestLayout();
    }

    @Override
    public int getCount() {
        return regionPairs.size();
    }

    /**
     * Items are not exposed through getItem or getItemId; getId and the click callback's position
     * are used instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        if (convertView == null) {
            button = new Button(this.context);

            // Only new buttons get size and padding; the padding is in raw pixels. A reused
            // convertView keeps the layout params it was created with.
            int buttonWidth = (int)context.getResources().getDimension(R.dimen.building_search_country_city_grid_width);
            int buttonHeight = (int)context.getResources().getDimension(R.dimen.building_search_country_city_grid_height);
            button.setLayoutParams(new AbsListView.LayoutParams(buttonWidth, buttonHeight));
            button.setPadding(8, 8, 8, 8);
        }
        else {
            button = (Button)convertView;
        }

        // Text, listener and colors are set on every call, because a recycled button may still
        // carry another position's state.
        button.setAllCaps(false);
        button.setStateListAnimator(null);
        button.setText(regionPairs.get(position).getName());
        // The listener field is read at click time, so a listener set after binding is still used,
        // and clicks before any listener is set do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClicked(position, type);
                }
            }
        });

        // City buttons get red text and a red border, and Country buttons get off-black text and a
        // dark gray border.
        switch (type) {
            case City:
                button.setTextColor(ContextCompat.getColor(context, R.color.Red_RedLightPink));
                button.setBackgroundResource(R.drawable.bkgnd_round_corner_tiny_red_border);
                break;
            case Country:
                button.setTextColor(ContextCompat.getColor(context, R.color.Black_OffBlack));
                button.setBackgroundResource(R.drawable.bkgnd_round_corner_tiny_dark_gray_border);
                break;

            default:
                break;
        }
        return button;
    }
}
