/*
 * Wraps one overlay response item for display, copying its id, localized name, property, building
 * and floor ids and localized tooltip at construction while keeping the item itself for building
 * map elements. The position is filled lazily: MapOverlayItems.convert stores the polygon centre
 * through setPosition, and otherwise getPosition builds the elements again just to take that
 * centre. The nested adapter lets Gson write and read the position as an object with X and Y
 * fields.
 */
package com.calvitia.map.map_overlay;

import android.util.Pair;

import com.carto.core.MapPos;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem;
import com.calvitia.map.utils.PlotHelper;

import java.io.IOException;

public class MapOverlayItem {
    String id;
    String localizedName;
    int propertyId;
    int buildingId;
    int floorId;
    String tooltip;
    /**
     * Serialized through MercatorGsonTypeAdapter rather than Gson's default reflection over
     * Mercator.
     */
    @JsonAdapter(MercatorGsonTypeAdapter.class)
    private Mercator position;
    private final MapOverlayResponseItem responseItem;

    public MapOverlayItem(MapOverlayResponseItem responseItem) {
        this.id = responseItem._id;
        this.localizedName = responseItem.getLocalizedName();
        this.propertyId = responseItem.propertyId;
        this.buildingId = responseItem.buildingId;
        this.floorId = responseItem.floorId;
        this.tooltip = responseItem.getLocalizedToolTipText();
        this.responseItem = responseItem;
    }

    public String getId() {
        return id;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public String getTooltip() {
        return tooltip;
    }

    public Mercator getPosition() {
        // When createElements returns null, as for a non-polygon shape, position stays null and
        // the next call tries again.
        if (position == null) {
            final Pair<VectorElement, Text> elementTextPair = MapOverlayResponseConverter.createElements(responseItem);
            if (elementTextPair != null) {
                position = PlotHelper.convert(elementTextPair.first.getGeometry().getCenterPos());
            }
        }
        return position;
    }

    public MapOverlayResponseItem getMapOverlayResponseItem() {
        return responseItem;
    }

    public void setPosition(MapPos mapPos) {
        position = PlotHelper.convert(mapPos);
    }

    public class MercatorGsonTypeAdapter extends TypeAdapter<Mercator> {

        @Override
        public void write(JsonWriter out, Mercator mercator) throws IOException {
            out.beginObject();
            {
                out.name("X").value(mercator.getX());
                out.name("Y").value(mercator.getY());
            }
            out.endObject();
        }

        @Override
        public Mercator read(JsonReader in) throws IOException {
            double x = 0d;
            double y = 0d;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (name.equals("X")) {
                    x = in.nextDouble();
                } else if (name.equals("Y")) {
                    y = in.nextDouble();
                }
            }
            in.endObject();
            // A missing X or Y reads as 0, and the third coordinate is always 0 since write stores
            // only X and Y.
            return new Mercator(x, y, 0);
        }
    }
}
