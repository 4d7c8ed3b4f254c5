package com.calvitia.positioning.core.network.gets;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Answer of the property list endpoint ({@code MapData/PropertyList/}).
 */
public class PropertyList {

    /**
     * {"propertyMap": {"&lt;id&gt;": {property info}, ...}}
     */
    public static class Response {
        public Map<Integer, PropertyInfoResponse> propertyMap;
    }

    /**
     * One property's info as the server sends it. Only the id is read here; the whole object is
     * kept as it came and written back unchanged, because it is stored as the JSON row the native
     * core reads its property info from.
     */
    @JsonAdapter(PropertyInfoResponse.PassThroughAdapter.class)
    public static class PropertyInfoResponse {
        public final int propertyId;
        private final JsonObject json;

        private PropertyInfoResponse(JsonObject json) {
            this.json = json;
            this.propertyId = json.has("propertyId") ? json.get("propertyId").getAsInt() : 0;
        }

        static final class PassThroughAdapter extends TypeAdapter<PropertyInfoResponse> {
            private final TypeAdapter<JsonElement> elementAdapter = new Gson().getAdapter(JsonElement.class);

            @Override
            public void write(JsonWriter out, PropertyInfoResponse value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                elementAdapter.write(out, value.json);
            }

            @Override
            public PropertyInfoResponse read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element == null || !element.isJsonObject()) {
                    return null;
                }
                return new PropertyInfoResponse(element.getAsJsonObject());
            }
        }
    }
}
