/*
 * Turns a deep-link Uri into an object holding numeric property, building, floor and entity ids, a
 * list of route destinations and a feature path, with every field marked for Gson exposure. The
 * constructor stores the link text and then parseParameters reads the query parameters in a fixed
 * order. The property id must be read before the destinations, because both destination parsers
 * copy it into each Destination they build. A missing or non-numeric id leaves that field at -1,
 * and a path that reduces to nothing makes the constructor throw. The JSON payload is never read
 * from the link and only arrives through its setter.
 */
package com.calvitia.positioning.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DeeplinkData {

    @Expose
    private final String url;

    @Expose
    private int propertyId = -1;

    @Expose
    private int buildingId = -1;

    @Expose
    private int floorId = -1;

    @Expose
    private int entityId = -1;

    @Expose
    private List<Destination> destinations = new ArrayList<>();

    @Expose
    private String featurePath = "";

    @Expose
    private String payloadJsonData;

    /**
     * One stop on a route, either an entity reached by id or a point given by floor and
     * coordinates; any id not supplied keeps -1, and coordinates that are not set stay empty
     * strings.
     */
    public static class Destination {

        @Expose
        public static String TYPE_TAG = "tag";

        @Expose
        public static final String TYPE_ENTITY = "entity";

        @Expose
        public int propertyId = -1;

        @Expose
        public int buildingId = -1;

        @Expose
        public int entityId = -1;

        @Expose
        public int floorId = -1;

        @Expose
        public String lat = "";

        @Expose
        public String lon = "";

        /**
         * Entity form: floor stays -1 and lat/lon stay empty, so getType reports an entity.
         */
        public Destination(int propertyId, int buildingsId, int entityId) {
            this.propertyId = propertyId;
            this.buildingId = buildingsId;
            this.entityId = entityId;
        }

        /**
         * Tag form: coordinates are kept as the raw text from the link and are not parsed as
         * numbers.
         */
        public Destination(int propertyId, int buildingsId, int floorId, String lat, String lon) {
            this.propertyId = propertyId;
            this.buildingId = buildingsId;
            this.floorId = floorId;
            this.lat = lat;
            this.lon = lon;
        }

        /**
         * Classifies by content, not by which constructor ran: a non-empty lat or lon makes it a
         * tag, otherwise it is an entity.
         */
        public String getType() {
            if (lat.length() > 0 || lon.length() > 0) {
                return TYPE_TAG;
            }
            return TYPE_ENTITY;
        }

        @Override
        public String toString() {
            return "Destination{" +
                    "propertyId=" + propertyId +
                    ", buildingId=" + buildingId +
                    ", entityId=" + entityId +
                    ", floorId=" + floorId +
                    ", lat='" + lat + '\'' +
                    ", lon='" + lon + '\'' +
                    '}';
        }
    }

    /**
     * @param deeplink Deeplink URI data object
     * @throws Exception Thrown on data parsing errors
     */
    public DeeplinkData(Uri deeplink) throws Exception {
        url = deeplink.toString();
        parseParameters(deeplink);
    }

    /**
     * Fields are filled one at a time, so if the final feature-path check throws, the constructor
     * fails even though ids and destinations were already parsed.
     */
    private void parseParameters(Uri deeplink) throws Exception {
        // property
        String rawPropertyId = deeplink.getQueryParameter("property");
        // Here and for building, floor and entity below, an absent parameter is skipped, and text
        // that Integer.parseInt rejects, such as "12a" or "", raises an exception that is
        // swallowed, so the id keeps its -1 default.
        if (rawPropertyId != null) {
            try {
                setPropertyId(Integer.parseInt(rawPropertyId));
            } catch (Exception ignored) {}
        }

        // building
        String rawBuildingId = deeplink.getQueryParameter("building");
        if (rawBuildingId != null) {
            try {
                buildingId = Integer.parseInt(rawBuildingId);
            } catch (Exception ignored) {}
        }

        // floor
        String rawFloorId = deeplink.getQueryParameter("floor");
        if (rawFloorId != null) {
            try {
                floorId = Integer.parseInt(rawFloorId);
            } catch (Exception ignored) {}
        }

        // entity
        String rawEntityId = deeplink.getQueryParameter("entity");
        if (rawEntityId != null) {
            try {
                entityId = Integer.parseInt(rawEntityId);
            } catch (Exception ignored) {}
        }

        // destinations
        String rawDestinations = deeplink.getQueryParameter("destinations");
        List<Destination> dstns = new ArrayList<>();
        // TextUtils.isEmpty treats both a missing parameter and "destinations=" as empty, which
        // leaves an empty list rather than null.
        if (!TextUtils.isEmpty(rawDestinations)) {
            String[] list = rawDestinations.split(",");
            for (String destination : list) {
                Destination dest;
                // An item containing "!" is read as a tag point and anything else as an entity;
                // for "5,12:3!13.4!52.5" the first item becomes entity 5 and the second a tag. A
                // parser returns null for a malformed item and that null is still added, so the
                // list can hold null entries in their original position.
                if (destination.contains("!")) {
                    dest = parseTagDestination(destination);
                } else {
                    dest = parseEntityDestination(destination);
                }
                dstns.add(dest);
            }
        }
        destinations = dstns;

        // featurePath
        featurePath = deeplink.getPath().replaceFirst("/deeplink/.*?/", "/");
        // A match always leaves a leading "/", so the result is empty only when the Uri path
        // itself is empty.
        if (TextUtils.isEmpty(featurePath)) {
            throw new Exception("feature path missing");
        }
    }

    /**
     * Expects "building:floor!lon!lat", so "12:3!13.4!52.5" gives building 12, floor 3, lon "13.4"
     * and lat "52.5", with the property taken from the link's own property parameter. Missing
     * pieces or a non-numeric building or floor raise an exception that becomes a null result. The
     * text is not trimmed, so " 12:3!1!2" fails at parseInt.
     */
    private Destination parseTagDestination(String tagDestination) {
        try {
            int pId;
            int bId;
            int flId;

            String[] mainSplit = tagDestination.split(":");
            bId = Integer.parseInt(mainSplit[0]);
            pId = propertyId;

            // tag part is "floor!lon!lat"
            String[] tagSplit = mainSplit[1].split("!");
            flId = Integer.parseInt(tagSplit[0]);
            String lat = tagSplit[2];
            String lon = tagSplit[1];
            return new Destination(pId, bId, flId, lat, lon);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts "entity" or "building:entity" after trimming: "7" gives building -1 and entity 7,
     * and "12:7" gives building 12 and entity 7. Three or more parts, such as "1:2:3", yield a
     * Destination with both ids -1 rather than null; only a non-numeric part produces null.
     */
    private Destination parseEntityDestination(String entity) {
        try {
            int pId;
            int bId;
            int eId;
            String[] entityDestination = entity.trim().split(":");
            if (entityDestination.length == 1) {
                pId = propertyId;
                bId = -1;
                eId = Integer.parseInt(entityDestination[0]);
            } else if (entityDestination.length == 2) {
                pId = propertyId;
                bId = Integer.parseInt(entityDestination[0]);
                eId = Integer.parseInt(entityDestination[1]);
            } else {
                pId = propertyId;
                bId = -1;
                eId = -1;
            }

            return new Destination(pId, bId, eId);
        } catch (Exception e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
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

    public int getEntityId() {
        return entityId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public void setPayloadJsonData(String payloadJsonData) {
        this.payloadJsonData = payloadJsonData;
    }

    public String getPayloadJsonData() {
        return payloadJsonData;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in this object.
     */
    public List<Destination> getDestinations() {
        return destinations;
    }

    public String getFeaturePath() {
        return featurePath;
    }

    @Override
    public String toString() {
        return "DeepLinkData{" +
                "propertyId=" + propertyId +
                ", buildingId=" + buildingId +
                ", floorId=" + floorId +
                ", entityId=" + entityId +
                ", destinations=" + destinations +
                ", featurePath='" + featurePath + '\'' +
                ", payloadJsonData=" + payloadJsonData +
                '}';
    }
}
