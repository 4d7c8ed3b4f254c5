package com.calvitia.positioning.core.map_download;

import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the building list files request ({@code MapData/BuildingListFiles/}): the buildings whose
 * files are wanted, each with the version already stored, and who asks. Serialised with Gson.
 */
public class BuildingListFilesRequest {
    private final String licenceId;
    private final String userId;
    /**
     * Null when nobody has logged in.
     */
    private final String loginEmail;
    private final List<Building> buildings;

    private BuildingListFilesRequest(Builder builder) {
        licenceId = builder.licenceId;
        userId = builder.userId;
        loginEmail = builder.loginEmail;
        buildings = new ArrayList<>(builder.buildings);
    }

    static class Building {
        private final int buildingId;
        /**
         * The stored building data version; 0 or less when nothing is stored.
         */
        private final int dataVersion;

        Building(int buildingId, int dataVersion) {
            this.buildingId = buildingId;
            this.dataVersion = dataVersion;
        }
    }

    public static class Builder {
        private final String licenceId;
        private final String userId;
        private final String loginEmail;
        private final List<Building> buildings = new ArrayList<>();

        public Builder(CalvitiaPrivateApi privateApi, AuthenticationManager authenticationManager) {
            licenceId = privateApi.getLicenceId();
            userId = privateApi.getUserId();
            loginEmail = authenticationManager.getLoggedInUsername();
        }

        public Builder addBuilding(int buildingId, int dataVersion) {
            buildings.add(new Building(buildingId, dataVersion));
            return this;
        }

        public BuildingListFilesRequest build() {
            return new BuildingListFilesRequest(this);
        }
    }
}
