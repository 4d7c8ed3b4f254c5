package com.calvitia.alerts.datasource.remote;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The part every alert of the server has (Gson): its id, property, localized texts, the time it
 * applies and what it does to the map.
 */
public class BaseAlert {
    public String _id;
    public int propertyId;
    /**
     * Texts by language code, e.g. {"en": "...", "fr": "..."}.
     */
    public Map<String, String> title;
    public Map<String, String> message;
    /**
     * ISO 8601 instants in UTC ("2024-01-05T00:00:00Z"); a missing one leaves that side open.
     */
    public String startDate;
    public String endDate;
    public ActionPayload actionPayload;

    /**
     * The title in the device language, else in English, else in any language; "" when none.
     */
    public String getTitle() {
        return localized(title);
    }

    /**
     * The message in the device language, else in English, else in any language; "" when none.
     */
    public String getMessage() {
        return localized(message);
    }

    private static String localized(Map<String, String> texts) {
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        String text = texts.get(Locale.getDefault().getLanguage());
        if (text == null) {
            text = texts.get("en");
        }
        return text != null ? text : texts.values().iterator().next();
    }

    /**
     * What the alert changes on the map: the entities it blocks and how entities are styled.
     */
    public static class ActionPayload {
        public List<ModifiedLocation> modifiedLocations;
        public List<Style> styles;

        /**
         * Entities whose state the alert changes (closed, blocked).
         */
        public static class ModifiedLocation {
            public Locations locations;
        }

        /**
         * A style applied to some entities while the alert is on.
         */
        public static class Style {
            public Locations locations;
            public EntityStyle entityStyle;

            /**
             * Equal when the fill colours are equal, so it can key a map of styles.
             */
            public static class EntityStyle {
                public Fill fill;

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (!(o instanceof EntityStyle)) return false;
                    return Objects.equals(fill, ((EntityStyle) o).fill);
                }

                @Override
                public int hashCode() {
                    return Objects.hashCode(fill);
                }

                public static class Fill {
                    /**
                     * Colour as "#rrggbb".
                     */
                    public String color;

                    @Override
                    public boolean equals(Object o) {
                        if (this == o) return true;
                        if (!(o instanceof Fill)) return false;
                        return Objects.equals(color, ((Fill) o).color);
                    }

                    @Override
                    public int hashCode() {
                        return Objects.hashCode(color);
                    }
                }
            }
        }

        /**
         * A set of entities.
         */
        public static class Locations {
            public List<CmsEntityZone> entityZones;

            /**
             * The entities; an empty list when the server named none.
             */
            public List<CmsEntityZone> getEntityZones() {
                return entityZones != null ? entityZones : Collections.emptyList();
            }
        }
    }
}
