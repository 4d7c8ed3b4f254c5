package com.calvitia.positioning.core.map_download;

import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.positioning.util.CalvitiaLibraryVersion;

/**
 * Body of the property files request ({@code MapData/PropertyFiles/}): which property's files are
 * wanted, the version already stored, and who asks. Serialised with Gson.
 */
public class PropertyFilesRequest {
    private final String licenceId;
    private final String userId;
    /**
     * Null when nobody has logged in.
     */
    private final String loginEmail;
    private final String sdkVersion;
    private final int mapDataId;
    /**
     * The stored property data version; 0 or less when nothing is stored.
     */
    private final int currentVersion;

    private PropertyFilesRequest(Builder builder) {
        licenceId = builder.licenceId;
        userId = builder.userId;
        loginEmail = builder.loginEmail;
        sdkVersion = builder.sdkVersion;
        mapDataId = builder.mapDataId;
        currentVersion = builder.currentVersion;
    }

    public static class Builder {
        private final String licenceId;
        private final String userId;
        private final String loginEmail;
        private final String sdkVersion;
        private int mapDataId;
        private int currentVersion;

        public Builder(CalvitiaPrivateApi privateApi, AuthenticationManager authenticationManager, CalvitiaLibraryVersion libraryVersion) {
            licenceId = privateApi.getLicenceId();
            userId = privateApi.getUserId();
            loginEmail = authenticationManager.getLoggedInUsername();
            sdkVersion = libraryVersion.getVersionName();
        }

        public Builder setMapDataId(int mapDataId) {
            this.mapDataId = mapDataId;
            return this;
        }

        public Builder setCurrentVersion(int currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        public PropertyFilesRequest build() {
            return new PropertyFilesRequest(this);
        }
    }
}
