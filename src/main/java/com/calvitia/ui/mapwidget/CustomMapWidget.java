/*
 * Wraps an existing ViewGroup and routes taps on its direct children to one OnLayoutClickListener.
 * Plain child views report the tapped view, while RecyclerView children report the adapter
 * position of the tapped row; child ViewGroups of any other kind get no handler. A RecyclerView
 * creates and recycles its rows itself, so their handlers are attached one second after setup and
 * again whenever scrolling comes to rest. setLayoutClickListener should be called after the
 * children are in place, because only children present at that moment are wired.
 */
package com.calvitia.ui.mapwidget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CustomMapWidget {

    private ViewGroup viewGroup;

    public CustomMapWidget(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public void setName(String name) {

        // The name is stored as the ViewGroup's view tag, replacing any tag set before.
        viewGroup.setTag(name);
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    /**
     * Read when a tap happens, not when handlers are attached, so a later call to
     * setLayoutClickListener redirects taps from views already wired.
     */
    OnLayoutClickListener onLayoutClickListener;

    public void setLayoutClickListener(OnLayoutClickListener onLayoutClickListener) {
        this.onLayoutClickListener = onLayoutClickListener;
        // Only direct children are visited; nested views inside a non-RecyclerView ViewGroup are
        // not reached.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (!(view instanceof ViewGroup))
                view.setOnClickListener(view1 -> this.onLayoutClickListener.onViewClicked(view1));
            else {
                if (view instanceof RecyclerView) {
                    final RecyclerView recyclerView = (RecyclerView) view;
                    // Item views exist only after the first layout pass, so attach listeners later
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int itemCount = recyclerView.getAdapter().getItemCount();

                            for (int i = 0; i < itemCount; i++) {
                                // findViewHolderForAdapterPosition returns null for positions with
                                // no laid-out row, so only rows present at this moment get a
                                // handler.
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                                if ((vh == null)) continue;
                                setItemClickListener(vh);
                            }
                        }
                    }, 1000);

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Handlers are attached once movement stops, reaching rows that
                            // scrolled into view; rows already wired simply get a new handler.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                int itemCount = recyclerView.getAdapter().getItemCount();
                                for (int i = 0; i < itemCount; i++) {

                                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                                    if ((vh == null)) continue;
                                    setItemClickListener(vh);
                                }
                            }
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }
                    });

                }
            }
        }
    }

    /**
     * The row reports the position it holds when tapped; a row no longer in the adapter reports
     * nothing.
     */
    private void setItemClickListener(RecyclerView.ViewHolder vh) {
        vh.itemView.setOnClickListener(view1 -> {
            int position = vh.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION)
                onLayoutClickListener.onViewGroupItemClicked(position);
        });
    }

    public interface OnLayoutClickListener {
        void onViewClicked(View view);

        void onViewGroupItemClicked(int position);
    }
}
