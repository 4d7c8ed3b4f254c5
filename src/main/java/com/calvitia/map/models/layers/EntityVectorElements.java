/*
 * Holds the map vector elements drawn for one entity id. These are an optional 3D polygon,
 * polygon, line, point, text and three markers, plus a selection flag. Any slot may be null.
 * getNumElements counts the filled slots, appendNoOverwrite fills only the empty slots from
 * another holder, setVisible sends one visibility value to every filled element, and clear empties
 * all slots and the flag but keeps the id.
 */
package com.calvitia.map.models.layers;

import com.carto.vectorelements.Line;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.Point;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Polygon3D;
import com.carto.vectorelements.Text;
import com.calvitia.map.views.MapParams;

public class EntityVectorElements {

    /**
     * Set only by the constructor; clear leaves it unchanged, so a cleared holder still belongs to
     * the same entity.
     */
    private int entityId;
    /**
     * Stored flag only; nothing in this class reads it when deciding visibility or merging.
     */
    private boolean selected;
    private Polygon3D polygon3D;
    private Polygon polygon;
    private Line line;
    private Point point;
    private Text text;
    private Marker defaultMarker;
    /**
     * The default, light and dark markers are independent slots: setting one never touches the
     * others, and all three can be filled at once.
     */
    private Marker lightMarker;
    private Marker darkMarker;

    /**
     * Starts with every element slot null and not selected, so getNumElements returns 0 until
     * setters or appendNoOverwrite fill slots.
     */
    public EntityVectorElements(int entId) {
        selected = false;
        polygon3D = null;
        polygon = null;
        line = null;
        point = null;
        text = null;
        defaultMarker = null;
        lightMarker = null;
        darkMarker = null;
        entityId = entId;
    }

    public int getEntityId() {
        return entityId;
    }

    public Polygon3D getPolygon3D() {
        return polygon3D;
    }

    public void setPolygon3D(Polygon3D obj) {
        polygon3D = obj;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public void setPolygon(Polygon obj) {
        polygon = obj;
    }

    public Line getLine() {
        return line;
    }

    public void setLine(Line obj) {
        line = obj;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text obj) {
        text = obj;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point obj) {
        point = obj;
    }

    public Marker getDefaultMarker() {
        return defaultMarker;
    }

    public void setDefaultMarker(Marker obj) {
        defaultMarker = obj;
    }

    public Marker getLightMarker() {
        return lightMarker;
    }

    public void setLightMarker(Marker obj) {
        lightMarker = obj;
    }

    public Marker getDarkMarker() {
        return darkMarker;
    }

    public void setDarkMarker(Marker obj) {
        darkMarker = obj;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    /**
     * Counts slots that are not null, from 0 to 8. Example: with a polygon, a text and a light
     * marker set, the result is 3.
     */
    public int getNumElements() {
        int n = 0;
        if (polygon3D != null) {
            n++;
        }
        if (polygon != null) {
            n++;
        }
        if (line != null) {
            n++;
        }
        if (point != null) {
            n++;
        }
        if (text != null) {
            n++;
        }
        if (defaultMarker != null) {
            n++;
        }
        if (lightMarker != null) {
            n++;
        }
        if (darkMarker != null) {
            n++;
        }
        return n;
    }

    /**
     * Merge where this holder wins: a slot is copied from the argument only when the argument has
     * it and this holder does not. Example: this has line L1, argument has line L2 and point P;
     * afterwards line stays L1 and point becomes P. The same element references are then shared by
     * both holders. The entity id and selected flag are never merged. A null argument throws on
     * the first field access.
     */
    public void appendNoOverwrite(EntityVectorElements object) {
        EntityVectorElements obj = object;

        if (obj.polygon3D != null && polygon3D == null) {
            polygon3D = obj.polygon3D;
        }
        if (obj.polygon != null && polygon == null) {
            polygon = obj.polygon;
        }
        if (obj.line != null && line == null) {
            line = obj.line;
        }
        if (obj.point != null && point == null) {
            point = obj.point;
        }
        if (obj.text != null && text == null) {
            text = obj.text;
        }
        if (obj.defaultMarker != null && defaultMarker == null) {
            defaultMarker = obj.defaultMarker;
        }
        if (obj.lightMarker != null && lightMarker == null) {
            lightMarker = obj.lightMarker;
        }
        if (obj.darkMarker != null && darkMarker == null) {
            darkMarker = obj.darkMarker;
        }
    }

    public void setVisible(boolean visible) {
        if (polygon3D != null) {
            // The 3D polygon is shown only while MapParams.mapPerspective equals 30. Under any
            // other perspective, setVisible(true) still hides it, while every other element
            // follows the argument directly.
            polygon3D.setVisible(visible && MapParams.mapPerspective == 30);
        }
        if (polygon != null) {
            polygon.setVisible(visible);
        }
        if (line != null) {
            line.setVisible(visible);
        }
        if (point != null) {
            point.setVisible(visible);
        }
        if (text != null) {
            text.setVisible(visible);
        }
        if (defaultMarker != null) {
            defaultMarker.setVisible(visible);
        }
        if (lightMarker != null) {
            lightMarker.setVisible(visible);
        }
        if (darkMarker != null) {
            darkMarker.setVisible(visible);
        }
    }

    /**
     * Drops the references without hiding the elements, so anything already shown stays as it is.
     * Call setVisible(false) first if the elements must disappear.
     */
    public void clear() {
        selected = false;
        polygon3D = null;
        polygon = null;
        line = null;
        point = null;
        text = null;
        defaultMarker = null;
        lightMarker = null;
        darkMarker = null;
    }

}
