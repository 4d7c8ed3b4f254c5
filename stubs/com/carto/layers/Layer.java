// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.core.MapRange;

/** What every map layer holds: visibility, opacity, update priority and the zoom range it is shown in. */
public abstract class Layer {
    private volatile boolean visible = true;
    private volatile float opacity = 1;
    private volatile int updatePriority = 0;
    private volatile MapRange visibleZoomRange = new MapRange(0, Float.POSITIVE_INFINITY);

    protected Layer() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setUpdatePriority(int updatePriority) {
        this.updatePriority = updatePriority;
    }

    public MapRange getVisibleZoomRange() {
        return visibleZoomRange;
    }

    public void setVisibleZoomRange(MapRange visibleZoomRange) {
        this.visibleZoomRange = visibleZoomRange;
    }
}
