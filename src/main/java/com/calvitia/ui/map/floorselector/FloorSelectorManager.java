/*
 * Runs a collapsible floor picker: a collapsed label shows the selected floor's short name, and
 * tapping it animates the container taller to reveal a reverse-ordered list of floors, while
 * separate step buttons move one floor up or down. Public calls such as setFloors,
 * updateCurrentFloor and showChangerButtonsByParent post their view work to a main-looper Handler,
 * so it runs on the UI thread in posting order. The handlers and the posted tasks share the floors
 * list, selectedFloor, expanded and multipleFloors. User-driven selection changes reach the caller
 * through SelectedFloorListener, with the old floor first and the new floor second.
 */
package com.calvitia.ui.map.floorselector;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FloorSelectorManager {
    /**
     * Above this many floors the list is capped at five rows and the scroll buttons are shown; at
     * five or fewer the list wraps its content.
     */
    private static final int SHOW_FLOOR_UP_AND_DOWN_BUTTON_THRESHOLD = 5;

    private Context context;
    /**
     * Pixel height of one row, read from a dimension resource; the collapsed height and the
     * expanded heights are multiples of it.
     */
    private int itemHeight;
    private LinearLayout container;
    private final Group group;
    private ImageButton floorUpButton;
    private ImageButton floorDownButton;

    /**
     * Called only for user-driven changes (a list tap or a step button), never by setFloors or
     * updateCurrentFloor.
     */
    public interface SelectedFloorListener {
        void onFloorItemSelected(FloorInfo oldFloor, FloorInfo selectedFloor);
    }

    SelectedFloorListener listener;
    TextView selectedFloorText;
    private ImageButton scrollUpButton;
    private ImageButton scrollDownButton;
    private RecyclerView recyclerView;

    private FloorSelectorAdapter adapter;

    LinearLayoutManager layoutManager;

    /**
     * When false (a single floor), animateContainer and emptyClick do nothing, so the picker
     * cannot expand.
     */
    private boolean multipleFloors = true;
    /**
     * Flipped when an animation starts, not when it ends.
     */
    private boolean expanded = false;
    /**
     * Compared by reference in updateCurrentFloor and in the adapter callback, but matched by
     * floor id in indexOf.
     */
    FloorInfo selectedFloor;

    /**
     * applyFloors replaces this with the caller's list reference.
     */
    private List<FloorInfo> floors = new ArrayList();

    /**
     * Every change to a view goes through this main-looper handler.
     */
    final Handler handler;

    public FloorSelectorManager(Context context,
                                LifecycleOwner lifecycleOwner,
                                Group group,
                                ImageButton floorUpButton,
                                ImageButton floorDownButton,
                                LinearLayout container,
                                SelectedFloorListener listener) {
        handler = new Handler(Looper.getMainLooper());
        // Only the application context is kept; it is used for resources and for the layout
        // manager.
        this.context = context.getApplicationContext();
        this.itemHeight = (int) this.context.getResources().getDimension(R.dimen.floor_selector_item);
        this.group = group;
        this.floorUpButton = floorUpButton;
        this.floorDownButton = floorDownButton;
        this.container = container;

        this.selectedFloorText = container.findViewById(R.id.floor_selector_selected);
        this.scrollUpButton = container.findViewById(R.id.floor_selector_button_up);
        this.scrollDownButton = container.findViewById(R.id.floor_selector_button_down);
        this.recyclerView = container.findViewById(R.id.floor_selector_recycler);

        // Fails at construction if the container lacks any of the four child views.
        if (selectedFloorText == null || scrollUpButton == null || scrollDownButton == null || recyclerView == null) {
            throw new IllegalArgumentException("Parent must be a linear layout containing the floor selector elements");
        }

        this.listener = listener;

        // Deferred to the main thread; tasks posted later run after it, so adapter and
        // layoutManager are already set when they run.
        handler.post(() -> setupViews(lifecycleOwner));
    }

    private void setupViews(LifecycleOwner lifecycleOwner) {

        // The observer has no callbacks, so registering it does not change the selector's
        // behaviour.
        FloorSelectorLifecycleObserver observer = new FloorSelectorLifecycleObserver() {
        };
        lifecycleOwner.getLifecycle().addObserver(observer);

        adapter = new FloorSelectorAdapter(new FloorSelectorAdapter.InnerSelectedFloorListener() {
            @Override
            public void onFloorSelected(int oldFloorLocation, FloorInfo selectedFloor) {

                // A value of -1 means there was no previous position; otherwise the list scrolls
                // to that old position if it is not fully visible.
                if (oldFloorLocation != -1) {
                    if (oldFloorLocation < (layoutManager.findFirstCompletelyVisibleItemPosition())
                            || oldFloorLocation > (layoutManager.findLastCompletelyVisibleItemPosition())) {
                        layoutManager.smoothScrollToPosition(recyclerView, null, oldFloorLocation);
                    }
                }
                // Reference check; the listener is called before the field is updated, so its
                // first argument is the previous selection.
                if (selectedFloor != FloorSelectorManager.this.selectedFloor) {
                    selectedFloorText.setText(selectedFloor.getShortName());
                    listener.onFloorItemSelected(FloorSelectorManager.this.selectedFloor, selectedFloor);
                    FloorSelectorManager.this.selectedFloor = selectedFloor;
                }
                // Every tap on an item toggles the container, which normally collapses it.
                handler.post(() -> animateContainer());
            }
        });

        layoutManager = new LinearLayoutManager(context);
        // Reverse layout draws position 0 at the bottom, so the first floor in the list appears
        // lowest.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The label only expands the picker; collapsing comes from an item tap or from emptyClick.
        selectedFloorText.setOnClickListener(v -> {
            toggleExpanded(v);
        });

        scrollUpButton.setOnClickListener(v -> {
            scrollUp(v);
        });

        scrollDownButton.setOnClickListener(v -> {
            scrollDown(v);
        });

        // Up moves to the next index, and down moves to the previous one.
        floorUpButton.setOnClickListener(v -> {
            selectNextFloor(v);
        });

        floorDownButton.setOnClickListener(v -> {
            selectPreviousFloor(v);
        });
    }

    public void setFloors(List<FloorInfo> newFloors, FloorInfo selectedFloor) {
        Logger.vStacktrace("setFloors: Stack trace");
        // Posted so the method can be called from any thread; the stack trace is logged on the
        // caller's thread.
        handler.post(() -> applyFloors(newFloors, selectedFloor));
    }

    /**
     * An empty list hides the group and keeps the old floors and selection. A non-empty list needs
     * a non-null floorId, because its short name is read straight away.
     */
    private void applyFloors(List<FloorInfo> floors, FloorInfo floorId) {
        if (!floors.isEmpty()) {
            this.selectedFloor = floorId;
            multipleFloors = floors.size() > 1;
            this.floors = floors;
            selectedFloorText.setText(this.selectedFloor.getShortName());
            adapter.setFloors(floors);
            adapter.selectFloor(this.selectedFloor);

            if (this.floors != null) {
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                // For example, eight floors with a 48 px row give a 240 px list, while three
                // floors give WRAP_CONTENT.
                if (this.floors.size() > SHOW_FLOOR_UP_AND_DOWN_BUTTON_THRESHOLD) {
                    params.height = SHOW_FLOOR_UP_AND_DOWN_BUTTON_THRESHOLD * itemHeight;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                recyclerView.setLayoutParams(params);
            }
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.INVISIBLE);
        }

        // Runs in both branches, so the step buttons are re-evaluated even when the group is
        // hidden.
        showChangerButtonsByParent(this.selectedFloor);
    }

    public void updateCurrentFloor(int floorId) throws Exception {
        // Runs on the caller's thread and matches by id; findAny returns any matching floor, and a
        // missing id throws.
        FloorInfo newFloor = this.floors.stream().filter(p -> p.getFloorId() == floorId).findAny().orElse(null);
        if (newFloor == null) {
            throw new Exception("floor not found in the available names");
        }

        updateCurrentFloor(newFloor);
    }

    public void updateCurrentFloor(FloorInfo targetFloor) throws Exception {
        // Identity check: selecting the floor that is already selected is a no-op.
        if (this.selectedFloor == targetFloor) {
            //do nothing
            return;
        }

        // contains compares with FloorInfo.equals.
        if (!floors.contains(targetFloor)) {
            String availableIds = this.floors.stream().map(p -> p.getShortName()).collect(Collectors.joining(","));
            throw new Exception("targetFloor " + targetFloor + " is not available. Available floor names [" + availableIds + "]");
        }

        // The listener is not notified here. The selection and the button update are both posted
        // and run in that order.
        handler.post(() -> setSelectedFloor(targetFloor));
        showChangerButtonsByParent(targetFloor);
    }

    private void setSelectedFloor(FloorInfo targetFloor) {
        this.selectedFloor = targetFloor;
        adapter.selectFloor(targetFloor);
        selectedFloorText.setText(this.selectedFloor.getShortName());
    }


    /**
     * Intended for taps outside the picker; it collapses only when the picker is expanded and has
     * several floors.
     */
    public void emptyClick() {
        if (multipleFloors) {
            if (expanded) {
                handler.post(() -> animateContainer());
            }
        }
    }

    private void toggleExpanded(View view) {
        // Expands only; the step buttons are hidden first, then the animation is posted, both in
        // that order.
        if (!expanded) {
            handler.post(() -> setFloorButtonsVisible(false));
            handler.post(() -> animateContainer());
        }
    }

    /**
     * Scrolls to one below the first fully visible position. For example, first visible 3 scrolls
     * to 2; at 0, or at -1 when no item is fully visible, nothing happens.
     */
    private void scrollUp(View view) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition >= 0) {
                firstPosition -= 1;
                if (firstPosition >= 0) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, firstPosition);
                }
            }
        }
    }

    private void scrollDown(View view) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // A last visible position of 0 also does nothing. For example, with 8 items and last
            // visible 4 it scrolls to 5, and at 7 the target 8 is not below 8, so it stays.
            if (lastPosition > 0) {
                lastPosition += 1;
                if (lastPosition < itemCount) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, lastPosition);
                }
            }
        }
    }

    private void selectNextFloor(View v) {

		// Returns -1 if nothing is selected; get(0) then succeeds, but get(-1) below throws, so
		// nothing changes and the listener is not called.
		final int indexCurrentFloor = indexOf(selectedFloor);
		try {
			// At the top floor, this index equals the size, and the throw is swallowed as a no-op.
			// The field, the adapter highlight, the text and the edge buttons are updated, and the
			// listener is notified.
			final FloorInfo floorAbove = floors.get(indexCurrentFloor + 1);
			// The current floor is fetched after its neighbour, so an unknown index aborts before
			// the listener is notified.
			FloorInfo current = floors.get(indexCurrentFloor);
			listener.onFloorItemSelected(current, floorAbove);
			setSelectedFloor(floorAbove);
			showChangerButtonsByParent(floorAbove);
		}catch (IndexOutOfBoundsException e){

		}
    }

    private void selectPreviousFloor(View v) {

		final int indexCurrentFloor = indexOf(selectedFloor);
		try {
			// At index 0 this is get(-1), which throws, so at the bottom floor the call is a
			// no-op.
			final FloorInfo floorBelow = floors.get(indexCurrentFloor - 1);
			FloorInfo current = floors.get(indexCurrentFloor);
			listener.onFloorItemSelected(current, floorBelow);
			setSelectedFloor(floorBelow);
			showChangerButtonsByParent(floorBelow);
		}catch (IndexOutOfBoundsException e){

		}
    }

    /**
     * Matches by floor id, not by reference; the first match wins, and a null or absent floor
     * gives -1.
     */
    private int indexOf(FloorInfo selectedFloor) {
        if (selectedFloor == null)
            return -1;
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getFloorId() == selectedFloor.getFloorId())
                return i;
        }
        return -1;
    }

    public FloorInfo getCurrentFloor() {
        return selectedFloor;
    }

    public void showChangerButtonsByParent(FloorInfo floor) {

        // Two hops: this post runs updateFloorButtons, which posts the actual visibility change
        // again.
        handler.post(() -> updateFloorButtons(floor));

    }

    private void updateFloorButtons(FloorInfo floor) {
        // The step buttons stay hidden while the container is not visible or the list is empty.
        if (container.getVisibility() == View.VISIBLE) {
            // Parent is visible
            if (!floors.isEmpty()) {
                handler.post(() -> updateEdgeButtons(floor));
            } else {
                handler.post(() -> setFloorButtonsVisible(false));
            }
        } else {
            handler.post(() -> setFloorButtonsVisible(false));
        }
    }

    private void updateEdgeButtons(FloorInfo currentFloor) {
        int indexCurrentFloor = indexOf(currentFloor);

        // Index 0 (the bottom floor) shows only up, and the last index shows only down; an index
        // of -1 falls to the last branch and shows both.
        if (indexCurrentFloor == 0) {
            floorUpButton.setVisibility(View.VISIBLE);
            floorDownButton.setVisibility(View.INVISIBLE);
        } else if (indexCurrentFloor == floors.size() - 1) {
            floorDownButton.setVisibility(View.VISIBLE);
            floorUpButton.setVisibility(View.INVISIBLE);
        } else {
            handler.post(() -> setFloorButtonsVisible(true));
        }
    }


    private void setFloorButtonsVisible(boolean visible) {
        floorUpButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        floorDownButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setScrollButtonsVisible(boolean visible) {
        scrollUpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        scrollDownButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Animates the container height from its current measured height. Collapsing goes to one row;
     * expanding goes to 7 rows above the threshold, otherwise to one row per floor. For example, 3
     * floors with a 48 px row expand to 144 px.
     */
    private void animateContainer() {
        ValueAnimator variableValueAnimator;
        if (multipleFloors) {
            if (floors != null) {
                if (expanded) {
                    variableValueAnimator = ValueAnimator.ofInt(container.getMeasuredHeight(), itemHeight);
                    // Collapsing also re-evaluates which step buttons to show.
                    showChangerButtonsByParent(selectedFloor);
                } else {

                    selectedFloorText.setVisibility(View.GONE);
                    if (floors.size() > SHOW_FLOOR_UP_AND_DOWN_BUTTON_THRESHOLD) {
                        variableValueAnimator = ValueAnimator.ofInt(container.getMeasuredHeight(), itemHeight * 7);
                    } else {
                        variableValueAnimator = ValueAnimator.ofInt(container.getMeasuredHeight(), floors.size() * itemHeight);
                    }
                }

                variableValueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // start() calls this before expanded is flipped below, so expanded still
                        // holds the state being left.
                        if (expanded) {
                            handler.post(() -> setScrollButtonsVisible(false));
                            recyclerView.setVisibility(View.GONE);
                            selectedFloorText.setVisibility(View.VISIBLE);
                        } else {
                            selectedFloorText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The scroll buttons are shown only when the list height is capped.
                            boolean visible = floors.size() > SHOW_FLOOR_UP_AND_DOWN_BUTTON_THRESHOLD;
                            handler.post(() -> setScrollButtonsVisible(visible));
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                variableValueAnimator.addUpdateListener(animation -> updateContainerHeight(animation));

                variableValueAnimator.setDuration(350);
                variableValueAnimator.start();
                // Flipped as soon as the animation starts; a second call during the animation
                // heads the other way from the current measured height.
                expanded = !expanded;
            }
        }
    }

    /**
     * Each frame writes the animated integer into the container's layout height.
     */
    private void updateContainerHeight(ValueAnimator animation) {
        if (container != null) {
            int val = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = val;
            container.setLayoutParams(layoutParams);
        }
    }
}
