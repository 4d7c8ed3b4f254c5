package com.calvitia.locmarketing.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.locmarketing.R;
import com.calvitia.locmarketing.model.HomeEntity;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of a campaign's places: the closest to the user, or one of the list.
 * Each place is looked up (and downloaded when needed) to show its name and find the closest.
 */
public class LocationOptionDialog extends DialogFragment {
    public static final String TAG = "LocationOptionDialog";

    private CoreApi coreApi;
    private List<HomeEntity> homeEntities = new ArrayList<>();
    private LocationOptioningListener listener;

    /**
     * The looked-up entity of each home entity, by index; null until found.
     */
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private HomeEntity entityInfo;
    private SearchEntity homeSearchEntity;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private Button btnNavigateClosest;

    public static LocationOptionDialog newInstance(CoreApi coreApi, List<HomeEntity> homeEntities,
                                                   LocationOptioningListener listener) {
        LocationOptionDialog dialog = new LocationOptionDialog();
        dialog.coreApi = coreApi;
        dialog.homeEntities = new ArrayList<>(homeEntities);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the CoreApi and the listener are gone with the old instance.
        if (coreApi == null || listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.locmarketing_location_option_dialog, container, false);
        if (coreApi == null || listener == null) return view;

        btnNavigateClosest = view.findViewById(R.id.btnNavigateClosest);
        btnNavigateClosest.setOnClickListener(v -> {
            listener.navigateClosestLocationClicked(this);
            dismiss();
        });

        entities.clear();
        labels.clear();
        for (HomeEntity homeEntity : homeEntities) {
            entities.add(null);
            labels.add(coreApi.propertyManager()
                    .getBuildingInfo(homeEntity.getPropertyId(), homeEntity.getBuildingId())
                    .map(BuildingInfo::getLongName)
                    .orElse(""));
        }

        ListView lvLocationOptions = view.findViewById(R.id.lvLocationOptions);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, labels);
        lvLocationOptions.setAdapter(adapter);
        lvLocationOptions.setOnItemClickListener((parent, itemView, position, id) -> {
            HomeEntity homeEntity = homeEntities.get(position);
            Entity entity = entities.get(position);
            Common.MapDataType mapDataType = entity != null ? entity.getMapDataType()
                    : (homeEntity.getBuildingId() > 0 ? Common.MapDataType.BUILDING : Common.MapDataType.PROPERTY);
            listener.navigateSelectedLocationClicked(toZone(homeEntity), mapDataType);
            dismiss();
        });

        for (int i = 0; i < homeEntities.size(); i++) {
            int index = i;
            coreApi.propertyManager().getEntity(toZone(homeEntities.get(i)), entity -> {
                // May come at once or on another thread, after a download.
                if (entity != null) {
                    mainHandler.post(() -> onEntityFound(index, entity));
                }
            });
        }
        return view;
    }

    /**
     * Shows the entity's name and makes it the closest place when it is nearer the user than the
     * closest so far (the first place found when the user's position is unknown).
     */
    private void onEntityFound(int index, Entity entity) {
        if (getView() == null) return;

        entities.set(index, entity);
        labels.set(index, entity.getName());
        adapter.notifyDataSetChanged();

        int closest = -1;
        double closestDistance = Double.MAX_VALUE;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i) == null) continue;
            Number distance = MathCalc.distanceWithFloorPenaltyFromUser(coreApi, toZone(homeEntities.get(i)).getLocation());
            double value = distance != null ? distance.doubleValue() : Double.MAX_VALUE;
            if (closest == -1 || value < closestDistance) {
                closest = i;
                closestDistance = value;
            }
        }

        entityInfo = homeEntities.get(closest);
        homeSearchEntity = SearchEntity.from(entities.get(closest));
        btnNavigateClosest.setEnabled(true);
    }

    private static EntityZone toZone(HomeEntity homeEntity) {
        return new EntityZone(homeEntity.getPropertyId(), homeEntity.getBuildingId(),
                homeEntity.getFloorId(), homeEntity.getEntityId());
    }

    /**
     * The closest place as a search entity; null until one is found.
     */
    public SearchEntity getHomeSearchEntity() {
        return homeSearchEntity;
    }

    /**
     * The closest place; null until one is found.
     */
    public HomeEntity getEntityInfo() {
        return entityInfo;
    }

    public interface LocationOptioningListener {
        void navigateClosestLocationClicked(LocationOptionDialog locationOptionDialog);

        void navigateSelectedLocationClicked(EntityZone entityInfo, Common.MapDataType mapDataType);
    }
}
