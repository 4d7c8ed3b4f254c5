package com.calvitia.positioning.core.models.licences;

import android.content.Context;

import com.calvitia.positioning.core.utils.helpers.storage.InternalStorageHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads and stores the client licence file. The app ships it as an asset; a licence updated by the
 * server or replaced by the app is kept in internal storage under the same name and is read in its
 * place. The licence last read or stored is shared by all managers of the process.
 */
public class ReadClientLicenceManager {
    public static final String LICENCE_FILE_NAME = "calvitia_licence.json";

    private static volatile ClientLicenceFile licence;

    private final Context context;
    private final InternalStorageHelper storage = new InternalStorageHelper();

    public ReadClientLicenceManager(Context context) {
        this.context = context.getApplicationContext();
        storage.initialize(this.context);
    }

    /**
     * Loads the licence from internal storage, else from the assets. When neither holds a licence
     * with a key, {@link #getLicence()} returns null afterwards.
     */
    public void readJsonFileData() {
        licence = parse(readJson());
    }

    /**
     * The licence last read or stored, or null.
     */
    public ClientLicenceFile getLicence() {
        return licence;
    }

    /**
     * Merges the server's answer into the current licence, the answer's fields replacing the old
     * ones, and stores the result in internal storage.
     *
     * @throws IOException when the result cannot be written
     */
    public void updateJsonFileData(String jsonString) throws IOException {
        JsonObject update = JsonParser.parseString(jsonString).getAsJsonObject();
        JsonObject merged = toJsonObject(readJson());
        for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }

        String mergedJson = merged.toString();
        if (storage.SaveFile(LICENCE_FILE_NAME, mergedJson.getBytes(StandardCharsets.UTF_8)) != 0) {
            throw new IOException("Licence file could not be written");
        }
        licence = parse(mergedJson);
    }

    /**
     * Replaces the stored licence with the given one. Returns false, and keeps the old licence,
     * when the text is not a licence with a key or cannot be written.
     */
    public boolean overrideJsonFileData(String jsonString) {
        ClientLicenceFile newLicence = parse(jsonString);
        if (newLicence == null) {
            return false;
        }
        if (storage.SaveFile(LICENCE_FILE_NAME, jsonString.getBytes(StandardCharsets.UTF_8)) != 0) {
            return false;
        }
        licence = newLicence;
        return true;
    }

    /**
     * The stored licence text, else the asset's, else null.
     */
    private String readJson() {
        byte[] stored = storage.ReadFile(LICENCE_FILE_NAME);
        if (stored != null) {
            return new String(stored, StandardCharsets.UTF_8);
        }

        try (InputStream in = context.getAssets().open(LICENCE_FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject toJsonObject(String json) {
        try {
            if (json != null) {
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    private static ClientLicenceFile parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            ClientLicenceFile file = new Gson().fromJson(json, ClientLicenceFile.class);
            return file != null && file.getKey() != null && !file.getKey().isEmpty() ? file : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
