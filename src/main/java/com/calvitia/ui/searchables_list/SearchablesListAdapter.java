/*
 * Builds and shows an expandable list where each searchable item becomes one group and each of its
 * entity zones becomes one child row labelled with floor and building names. createDataItems
 * produces the group data. The adapter then picks a layout from each group's child count: more
 * than one child gives an expandable row with a checkbox and an optional "nearest" button, and
 * exactly one child gives a flat row with a View button. Every button click is forwarded to the
 * Listener with the ids it needs. hideNearestButton must run before group holders are created,
 * because each holder copies the flag when it is built.
 */
package com.calvitia.ui.searchables_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchablesItemChildBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithChildrenBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithoutChildrenBinding;
import com.calvitia.ui.utils.GlideUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SearchablesListAdapter extends MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder , SearchablesListAdapter.ChildViewHolder> {

    private final Listener listener;
    /**
     * Read only in onCreateGroupViewHolder, and nothing sets it back to false.
     */
    private boolean nearestButtonHidden = false;

    public SearchablesListAdapter(List<ExpandableGroupData> groups, Listener listener) {
        super(groups);
        this.listener = listener;
    }

    /**
     * Items are bucketed by property and building so each building is looked up once, yet one
     * group is still emitted per item. Groups come out in the map's key iteration order, not in
     * input order. Within one key, items keep their input order.
     */
    public static List<ExpandableGroupData> createDataItems(List<? extends ISearchable> data, CoreApi coreApi) {
        Map<String, List<ISearchable>> groupsMap = data.stream()
                .collect(Collectors.groupingBy(item -> buildGroupKey(item)));

        List<ExpandableGroupData> groups = new ArrayList<>();

        groupsMap.forEach((separatedPropertyAndBuildingId, items) -> addExpandableGroups(coreApi, groups, separatedPropertyAndBuildingId, items));

        return groups;
    }

    /**
     * For example, property 4 and building 7 give the key "4:7", which addExpandableGroups splits
     * back into two ids.
     */
    private static String buildGroupKey(ISearchable item) {
        return item.getPropertyId() + ":" + item.getBuildingId();
    }

    private static void addExpandableGroups(CoreApi coreApi, List<ExpandableGroupData> groups, String separatedPropertyAndBuildingId, List<? extends ISearchable> items) {
        String propertyIdText = separatedPropertyAndBuildingId.split(":")[0];
        String buildingIdText = separatedPropertyAndBuildingId.split(":")[1];

        // Integer.parseInt throws NumberFormatException if either half of the key is not integer
        // text.
        int propertyId = Integer.parseInt(propertyIdText);
        int buildingId = Integer.parseInt(buildingIdText);

        Integer propertypropertyId = propertyId;
        Integer buildingpropertyId = buildingId;

        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(propertyId);
        // A missing property leaves buildingInfo null. Every zone then has an empty floor name and
        // falls back to the item name below.
        BuildingInfo buildingInfo = propertyInfo == null ? null : propertyInfo.getBuildingInfos().get(buildingId);
        String buildingName = buildingInfo != null ? buildingInfo.getLongName() : "";

        // Each zone adds one child. The zone count therefore decides the view type: more than one
        // zone gives type 11, exactly one gives type 12.
        for (ISearchable item : items) {
            List<BuildingInfoData> buildingInfoDatas = new ArrayList<>();

            for (EntityZone zone : item.getEntityZones()) {
                // The floor is looked up in the building of the group key, while the child below
                // stores the zone's own property and building ids.
                FloorInfo floorInfo = buildingInfo != null ? buildingInfo.getFloorInfo(zone.getFloorId()) : null;
                // The long name is preferred. For example, an empty long name with short name "L2"
                // yields "L2".
                String floorsName = floorInfo != null ? (!TextUtils.isEmpty(floorInfo.getLongName()) ? floorInfo.getLongName() : floorInfo.getShortName()) : "";

                // For example, "Level 2" and "North Tower" become "Level 2, North Tower". A
                // building name is never shown without a floor name.
                if (!TextUtils.isEmpty(buildingName) && !TextUtils.isEmpty(floorsName)) {
                    floorsName += ", " + buildingName;
                }

                //no floor name available, so the item name is used instead
                if (TextUtils.isEmpty(floorsName)) {
                    floorsName = item.getName();
                }

                BuildingInfoData buildingInfoData = new BuildingInfoData(zone.getPropertyId(), zone.getBuildingId(), zone.getFloorId(), zone.getEntityId(), floorsName);
                buildingInfoDatas.add(buildingInfoData);
            }

            // An item with no zones yields a group with zero children, which getGroupViewType
            // rejects with IllegalStateException.
            groups.add(new ExpandableGroupData(item, buildingInfoDatas));
        }
    }

    /**
     * The group title is the item name, and the searchable itself is kept so listener callbacks
     * can receive it.
     */
    public static class ExpandableGroupData extends ExpandableGroup<BuildingInfoData> {

        private final ISearchable searchable;

        public ExpandableGroupData(ISearchable item, List<BuildingInfoData> items) {
            super(item.getName(), items);
            this.searchable = item;
        }

        public ISearchable getSearchEntity() {
            return searchable;
        }
    }

    /**
     * Holders already created keep the value they copied. Only holders created after this call
     * hide the button.
     */
    public void hideNearestButton() {
        nearestButtonHidden = true;
    }

    // view types: 11 = group with children, 12 = group without children, 13 = child
    @Override
    public int getGroupViewType(int flatPosition, ExpandableGroup group) {
        Integer groupPosition = flatPosition;

        // For example, three children give 11, one child gives 12, and zero children throw.
        if (group.getItemCount() > 1) {
            return 11;
        } else if (group.getItemCount() == 1) {
            return 12;
        } else {
            throw new IllegalStateException("no items in this group");
        }
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        Integer type = viewType;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 12 holders get no nearest flag because their layout has no nearest button.
        switch (viewType) {
            case 11:
                SearchablesItemGroupWithChildrenBinding bindingWithChildren = DataBindingUtil.inflate(
                        inflater, R.layout.searchables_item_group_with_children, parent, false);
                return new GroupWithChildrenViewHolder(bindingWithChildren, listener, nearestButtonHidden);

            case 12:
                SearchablesItemGroupWithoutChildrenBinding binding = DataBindingUtil.inflate(
                        inflater, R.layout.searchables_item_group_without_children, parent, false);
                return new EmptyGroupViewHolder(binding, listener);

            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        Integer groupPosition = flatPosition;

        // The casts hold only while getItemViewType reports the same 11 or 12 that chose the
        // holder in onCreateGroupViewHolder.
        switch (getItemViewType(flatPosition)) {
            case 11:
                GroupWithChildrenViewHolder holderWithChildren = (GroupWithChildrenViewHolder)holder;
                holderWithChildren.bind((ExpandableGroupData) group);
                break;

            case 12:
                EmptyGroupViewHolder emptyHolder = (EmptyGroupViewHolder)holder;
                emptyHolder.bind((ExpandableGroupData) group);
                break;
        }
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        Integer integer = viewType;

        // getChildViewType always returns 13, so every child shares this single layout.
        SearchablesItemChildBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.searchables_item_child, parent, false);

        return new ChildViewHolder(binding, listener);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Integer intFlatPosition = flatPosition;
        Integer intChildIndex = childIndex;
        ExpandableGroupData expandableGroup = (ExpandableGroupData) group;

        // childIndex indexes the group's children, which are in the item's zone order from
        // addExpandableGroups.
        holder.bind(expandableGroup.getItems().get(childIndex), expandableGroup.getSearchEntity());
    }

    @Override
    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        return 13;
    }

    @Override
    public boolean isChild(int viewType) {
        // These checks must stay in step with the numbers returned by getGroupViewType and
        // getChildViewType. A new view type has to be added to isChild or isGroup as well.
        return viewType == 13;
    }

    @Override
    public boolean isGroup(int viewType) {
        return viewType == 11 || viewType == 12;
    }

    public static class GroupWithChildrenViewHolder extends GroupViewHolder {
        private final SearchablesItemGroupWithChildrenBinding binding;
        private final Listener listener;
        private final boolean nearestHidden;

        GroupWithChildrenViewHolder(SearchablesItemGroupWithChildrenBinding binding, Listener listener, boolean nearestHidden) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
            this.nearestHidden = nearestHidden;
        }

        public void bind(ExpandableGroupData group) {
            ISearchable entity = group.getSearchEntity();

            binding.exploreItemTitle.setText(entity.getName());
            GlideUtils.loadImageUrl(binding.exploreItemLogo, entity.getIconUrl(), R.drawable.no_internet_drawable);
            // Groups built by createDataItems reach this holder only with more than one zone, so
            // the multiple-locations text applies to them.
            if (entity.getEntityZones().size() > 1){
                binding.exploreItemBuilding.setText(binding.exploreItemBuilding.getContext().getString(R.string.multiple_locations));
            }

            if (nearestHidden) {
                binding.btnNearest.setVisibility(View.GONE);
            } else {
                binding.btnNearest.setVisibility(View.VISIBLE);
                binding.btnNearest.setOnClickListener(view -> notifyNearest(group, view));
            }

            // The checkbox mirrors the library's expanded state. When the holder is not attached
            // to an adapter, the checkbox keeps whatever state it had before.
            ExpandableRecyclerViewAdapter adapter = (ExpandableRecyclerViewAdapter) getBindingAdapter();
            if (adapter != null) {
                binding.cbChoose.setChecked(adapter.isGroupExpanded(group));
            }
            // An Android CompoundButton toggles before its click listener runs, so the new checked
            // state is passed on. The listener decides whether to expand; this holder does not
            // expand the group itself.
            binding.cbChoose.setOnClickListener((view) -> notifyExpand(group, view));
        }

        private void notifyNearest(ExpandableGroupData group, View view) {
            if (listener != null) {
                listener.onNearestClicked(group.getSearchEntity());
            }
        }

        private void notifyExpand(ExpandableGroupData group, View view) {
            if (listener != null) {
                listener.expandGroup(group, binding.cbChoose.isChecked());
            }
        }
    }

    public static class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
        private final SearchablesItemChildBinding binding;
        private final Listener listener;

        ChildViewHolder(SearchablesItemChildBinding binding, Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public void bind(BuildingInfoData item, ISearchable searchEntity) {
            binding.exploreItemTitle.setText(item.description);

            // An entity id of -1 marks a building zone. Its button offers Choose and reports the
            // searchable with the zone's building id. Any other id offers View and reports all
            // four ids.
            boolean isBuilding = item.entityId == -1;

            searchEntity.getName();
            String description = item.description;
            Boolean isBuildingBool2 = isBuilding;

            if (isBuilding) {
                binding.btnAction.setText(R.string.choose);
                binding.btnAction.setOnClickListener(view -> notifyChoose(searchEntity, item, view));
            } else {
                binding.btnAction.setText(R.string.view);
                binding.btnAction.setOnClickListener(view -> notifyView(item, view));
            }
        }

        private void notifyChoose(ISearchable searchEntity, BuildingInfoData item, View view) {
            if (listener != null) {
                listener.onChooseClicked(searchEntity, item.buildingId);
            }
        }

        private void notifyView(BuildingInfoData item, View view) {
            if (listener != null) {
                listener.onViewClicked(item.propertyId, item.buildingId, item.floorId, item.entityId);
            }
        }
    }

    /**
     * Holds one child row: the text shown plus the ids passed to Listener.onViewClicked or
     * onChooseClicked.
     */
    public static class BuildingInfoData implements Parcelable {

        public String description;

        public int propertyId;
        public int buildingId;
        public int floorId;
        public int entityId;

        public BuildingInfoData(int propertyId, int buildingId, int floorId, int entityId, String description) {
            this.description = description;
            this.propertyId = propertyId;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.entityId = entityId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads fields back in this exact order, description first and
            // then the four ints. Reordering either side corrupts restored rows.
            dest.writeString(this.description);
            dest.writeInt(this.propertyId);
            dest.writeInt(this.buildingId);
            dest.writeInt(this.floorId);
            dest.writeInt(this.entityId);
        }

        protected BuildingInfoData(Parcel in) {
            this.description = in.readString();
            this.propertyId = in.readInt();
            this.buildingId = in.readInt();
            this.floorId = in.readInt();
            this.entityId = in.readInt();
        }

        public static final Parcelable.Creator<BuildingInfoData> CREATOR = new Parcelable.Creator<BuildingInfoData>() {
            @Override
            public BuildingInfoData createFromParcel(Parcel source) {
                return new BuildingInfoData(source);
            }

            @Override
            public BuildingInfoData[] newArray(int size) {
                return new BuildingInfoData[size];
            }
        };

        @Override
        public String toString() {
            return "BuildingInfoData{" +
                    "description='" + description + '\'' +
                    ", propertyId=" + propertyId +
                    ", buildingId=" + buildingId +
                    ", floorId=" + floorId +
                    ", entityId=" + entityId +
                    '}';
        }
    }

    public static class EmptyGroupViewHolder extends GroupViewHolder {
        private final SearchablesItemGroupWithoutChildrenBinding binding;
        private final Listener listener;

        public EmptyGroupViewHolder(SearchablesItemGroupWithoutChildrenBinding binding, Listener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public void bind(ExpandableGroupData group) {
            ISearchable searchEntity = group.getSearchEntity();

            //empty group has only one zone
            EntityZone zone = searchEntity.getEntityZones().iterator().next();
            int propertyId = zone.getPropertyId();
            int buildingId = zone.getBuildingId();
            int floorId = zone.getFloorId();
            int entityId = zone.getEntityId();
            //empty group has only one child with meta description data
            String searchEntityMeta = group.getItems().get(0).description;

            // Clearing the row's own click listener leaves btnView as the only control on this row
            // that reacts to taps.
            itemView.setOnClickListener(null);
            binding.exploreItemTitle.setText(searchEntity.getName());
            GlideUtils.loadImageUrl(binding.exploreItemLogo, searchEntity.getIconUrl(), R.drawable.no_internet_drawable);

            binding.exploreItemBuilding.setText(searchEntityMeta);
            // notifyView takes entityId before floorId and passes them to the listener in
            // floor-then-entity order. Swapping arguments here would exchange the two ids.
            binding.btnView.setOnClickListener(view -> notifyView(propertyId, buildingId, entityId, floorId, view));
        }

        private void notifyView(int propertyId, int buildingId, int entityId, int floorId, View view) {
            Integer pid = propertyId;
            Integer bid = buildingId;
            Integer id = entityId;

            if (listener != null) {
                listener.onViewClicked(propertyId, buildingId, floorId, entityId);
            }
        }
    }

    /**
     * The holders check for null before each callback, so a null listener just makes every button
     * do nothing.
     */
    public interface Listener {
        void onViewClicked(int propertyId, int buildingId, int floorId, int entityId);

        void onChooseClicked(ISearchable searchable, int buildingId);

        void onNearestClicked(ISearchable searchable);

        void expandGroup(ExpandableGroupData expandableGroup, boolean isExpanded);
    }
}
