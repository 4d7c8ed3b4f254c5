/*
 * Static helpers that turn collections, text, input streams and positioning objects into readable
 * strings. Every public object formatter returns "" for null input instead of throwing. The
 * zone-change formatter builds its text from a private compact zone formatter. No state is shared
 * between calls.
 */
package com.calvitia.positioning.core.network.property_metadata;

import com.calvitia.corepositioning.cppObjects.swig.DistanceTime;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationRequest;
import com.calvitia.positioning.coreObjects.EntityZone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helper routines to convert a variety of data into string visualization.
 */
public class StringsHelper {
    /**
     * Wraps each element in single quotes and joins them with commas, so ["a","b"] gives
     * "'a','b'". Both a null and an empty collection give "".
     */
    public static String createQuotedCsvString(Collection<String> input) {
        String result = "";
        if (input == null) return result;
        result = input.stream()
                .map(x -> "'" + x + "'")
                .collect(Collectors.joining(","));
        return result;
    }

    /**
     * Sorts ascending before joining, so [3,1,2] gives "1,2,3". The list must not be null, and no
     * element may be null, because sorting compares the values.
     */
    public static String createCsvString(List<Integer> input) {
        String result;
        result = input.stream()
                .sorted()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return result;
    }

    /**
     * Upper-cases the first character and each character that follows a space character, leaving
     * the rest as they are. For example, "hello wORLD" gives "Hello WORLD". Character.isSpaceChar
     * matches Unicode space separators but not tabs or newlines, so "a\tb" gives "A\tb".
     */
    public static String toTitleCase(String input) {
        if (input == null) return "";

        StringBuilder titleCase = new StringBuilder(input.length());
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    public static String asString(Position position) {
        if (position == null) return "";

        // The trailing ", }" is part of the output format.
        StringBuilder result = new StringBuilder()
                .append("{PropertyId:").append(position.getPropertyId())
                .append(", BuildingId:").append(position.getBuildingId())
                .append(", FloorId:").append(position.getFloorId())
                .append(", (x,y,z)=>(").append(position.getX()).append(",").append(position.getY()).append("," ).append(position.getZ())
                .append("), accuracy:").append(position.getAccuracy())
                .append(", timestamp:").append(position.getTimestamp())
                .append(", }");
        return result.toString();
    }

    public static String asString(DistanceTime info) {
        if (info == null) return "";

        StringBuilder result = new StringBuilder()
                .append("{ distanceMeters:").append(info.getDistanceMeters())
                .append(", timeMinutes: ").append(info.getTimeMinutes())
                .append("}");
        return result.toString();
    }

    /**
     * readLine strips each line terminator and '\n' is appended instead, so "a\r\nb" gives
     * "a\nb\n" and non-empty output always ends in '\n'. Bytes are decoded with the platform
     * default charset. The stream is not closed here.
     */
    public static String streamToString(InputStream is) throws IOException {
        if (is == null) return "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // read line by line until end of stream
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public static String asString(MercatorZone zone) {
        if (zone == null) return "";

        StringBuilder result = new StringBuilder()
                .append("{propertyId:").append(zone.getPropertyId())
                .append(", buildingId:").append(zone.getBuildingId())
                .append(", floorId:").append(zone.getFloorId())
                .append(", X:").append(zone.getX())
                .append(", Y:").append(zone.getY())
                .append(", Z:").append(zone.getZ())
                .append(", }");
        return result.toString();
    }

    public static String asString(EntityZone zone) {
        if (zone == null) return "";

        StringBuilder result = new StringBuilder()
                .append("{propertyId:").append(zone.getPropertyId())
                .append(", buildingId:").append(zone.getBuildingId())
                .append(", floorId:").append(zone.getFloorId())
                .append(", entityId:").append(zone.getEntityId())
                .append(", getLocation:").append(zone.getLocation())
                .append(", }");
        return result.toString();
    }

    public static String asString(ZoneChangeConfirmationRequest zcc) {
        if (zcc == null) return "";

        StringBuilder result = new StringBuilder();
        // A null previous or new zone yields nothing after its "=", for example "prevZone=,
        // newZone=1:2:3".
        result.append("prevZone=").append(asString(zcc.getPrev_zone())).append(", newZone=").append(asString(zcc.getNew_zone()));
        return result.toString();
    }

    /**
     * Compact property:building:floor form, for example property 1, building 2, floor 3 gives
     * "1:2:3".
     */
    private static String asString(Zone zone) {
        if (zone == null) return "";

        StringBuilder result = new StringBuilder()
                .append(zone.getPropertyId())
                .append(":")
                .append(zone.getBuildingId())
                .append(":")
                .append(zone.getFloorId());
        return result.toString();
    }

    // state values as defined by BottomSheetBehavior
    public static String BottomSheetBehaviorStateAsString(int state) {
        String result = "";
        // Values outside 1 to 6 fall to the empty default and return "". Case 6 returns text with
        // a trailing space.
        switch (state) {
            case 1:
                result = "1 STATE_DRAGGING";
                break;
            case 2:
                result = "2 STATE_SETTLING";
                break;
            case 3:
                result = "3 STATE_EXPANDED";
                break;
            case 4:
                result = "4 STATE_COLLAPSED";
                break;
            case 5:
                result = "5 STATE_HIDDEN";
                break;
            case 6:
                result = "6 STATE_HALF_EXPANDED ";
                break;
            default:
        }
        return result;
    }
}
