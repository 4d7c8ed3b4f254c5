// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

/**
 * One value of a boolean, a string, a whole number or an object (keys to Variants). The project sets
 * element metadata from booleans, strings and ints, and reads feature properties as objects.
 *
 * <p>Reading a value as another type converts it: a boolean reads as 1/0 or "true"/"false", a number
 * as non-zero or its decimal text, a string as its parsed number (0 if it is not one) or "true"; an
 * object reads as its text, 0 and false. getObjectElement on a value that is not an object, or for a
 * key the object lacks, gives null.</p>
 */
public class Variant {
    private final Object value;

    public Variant(boolean value) {
        this.value = value;
    }

    public Variant(String value) {
        this.value = value;
    }

    public Variant(long value) {
        this.value = value;
    }

    /** An object Variant whose fields are the entries of the map (copied). */
    public Variant(StringVariantMap fields) {
        StringVariantMap copy = new StringVariantMap();
        for (int i = 0; i < fields.size(); i++) {
            String key = fields.get_key(i);
            copy.set(key, fields.get(key));
        }
        this.value = copy;
    }

    public boolean getBool() {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Long) return (Long) value != 0;
        if (value instanceof String) return Boolean.parseBoolean((String) value);
        return false;
    }

    public long getLong() {
        if (value instanceof Long) return (Long) value;
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getString() {
        if (value == null || value instanceof String) return (String) value;
        return String.valueOf(value);
    }

    /** The field of an object Variant, or null. */
    public Variant getObjectElement(String key) {
        return value instanceof StringVariantMap ? ((StringVariantMap) value).get(key) : null;
    }

    /** The keys of an object Variant in the order they were set; empty for other values. */
    public StringVector getObjectKeys() {
        StringVector keys = new StringVector();
        if (value instanceof StringVariantMap) {
            StringVariantMap fields = (StringVariantMap) value;
            for (int i = 0; i < fields.size(); i++) {
                keys.add(fields.get_key(i));
            }
        }
        return keys;
    }

    /** JSON-like text: strings quoted, objects in braces. */
    @Override
    public String toString() {
        return value instanceof String ? '"' + ((String) value) + '"' : String.valueOf(value);
    }
}
