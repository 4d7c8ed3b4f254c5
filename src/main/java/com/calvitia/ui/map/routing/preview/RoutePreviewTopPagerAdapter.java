/*
 * Builds one pager page per route, showing its start and destination names, optional field labels
 * and, on the first page only, a start message. setItems swaps in the route list and notifies the
 * pager. getItemPosition returns POSITION_NONE, so every notify rebuilds all pages from the
 * current fields. Each page's root view is also the key object the pager tracks.
 */
package com.calvitia.ui.map.routing.preview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.RouteElementBinding;

import java.util.List;

/**
 * This is used to populate the route preview pager items.
 */
public class RoutePreviewTopPagerAdapter extends PagerAdapter {

  private Listener listener;
  private List<Route> routes;
  private String fromLabel;
  private String toLabel;
  private String fromStartMessage;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Does not notify, so new labels only appear on pages instantiated afterwards.
   */
  public void setLabels(String fromLabel, String toLabel) {
    this.fromLabel = fromLabel;
    this.toLabel = toLabel;
  }

  /**
   * A null list keeps the previous routes and start message but still notifies, so the pages are
   * rebuilt from the old data.
   */
  public void setItems(List<Route> items, String fromStartMessage) {
    if (items != null) {
      this.routes = items;
      this.fromStartMessage = fromStartMessage;
    }

    notifyDataSetChanged();
  }

  public Route getItem(int position) {
    return routes.get(position);
  }

  public List<Route> getItems() {
    return routes;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    RouteElementBinding binding = DataBindingUtil.inflate(
        LayoutInflater.from(container.getContext()), R.layout.route_element, container, false);
    container.addView(binding.getRoot());

    // Stays null when the first route starts at the user location, which makes the page fall back
    // to the startLocation string.
    String startName = null;
    // Only page 0 touches tvFromStartMsg; other pages leave it as inflated.
    if(position == 0){
      if(!routes.get(0).isStartAtUserLocation()){
        startName = routes.get(position).getStartName();
        if (!fromStartMessage.isEmpty()) {
          binding.tvFromStartMsg.setVisibility(View.VISIBLE);
          binding.tvFromStartMsg.setText(fromStartMessage);
        } else {
          binding.tvFromStartMsg.setVisibility(View.GONE);
        }
      }
    } else {
      startName = routes.get(position).getStartName();
    }

    if (TextUtils.isEmpty(startName)) {
      binding.tvFrom.setText(R.string.startLocation);
    } else {
      binding.tvFrom.setText(startName);
    }
    binding.tvTo.setText(routes.get(position).getDestinationName());
    // An empty or null label leaves the layout's own label text in place.
    if (!TextUtils.isEmpty(fromLabel)) {
      binding.tvFromLabel.setText(fromLabel);
    }
    if (!TextUtils.isEmpty(toLabel)) {
      binding.tvToLabel.setText(toLabel);
    }

    return binding.getRoot();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // Without this the pager would keep stale pages after notifyDataSetChanged.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public int getCount() {
    // Before the first non-null setItems the pager has no pages.
    if (routes != null) {
      return routes.size();
    }
    return 0;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  public interface Listener {

    void onRouteChanged(int position);
  }
}
