/*
 * Lists the tags of one property and lets the user open, edit, delete or create them, and toggle
 * tag display on the map. All actions and data go through the activity-scoped MapViewModel.
 * newInstance stores the property id in the arguments and keeps the listener only in a field, so a
 * fragment recreated from saved state has no listener and skips both callbacks. onCreateView
 * obtains the view model, reads the show-tag option once and builds the adapter. onViewCreated
 * observes the tag list, requests tags for the property and wires the switch.
 */
package com.calvitia.ui.map.tags;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagsListFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.tags.adapters.TagListAdapter;

import java.util.List;

/**
 * Fragment to show and edit Tags
 */
public class TagsListFragment extends Fragment {
    public static final String TAG = "TagsListFragment";
    /**
     * Read once in onCreateView from the view model's current value. Null, which is the case
     * before any value is set, is treated as off.
     */
    Boolean showTagOption;
    private TagsListFragmentBinding binding;
    private static final String ARG_PROPERTY_ID = "ARG_PROPERTY_ID";
    private TagListAdapter tagListAdapter;
    private MapViewModel mapViewModel;
    private Listener listener;


    /**
     * The listener cannot travel in the Bundle, so it is assigned directly on the new instance.
     */
    public static TagsListFragment newInstance(int propertyId, Listener listener) {
        Bundle args = new Bundle();
        args.putInt(ARG_PROPERTY_ID, propertyId);

        TagsListFragment tagsListFragment = new TagsListFragment();
        tagsListFragment.setArguments(args);
        tagsListFragment.listener = listener;
        return tagsListFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onCreateView casts the activity to CalvitiaMapUiApiProvider, so attaching to any other
        // host fails here instead.
        if (!(context instanceof CalvitiaMapUiApiProvider))
            throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The listener is notified before super.onDestroy, if one was set.
        if (listener != null) listener.onTagsListFragmentDestroyed();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.tags_list_fragment, container, false);
        MapUiApi mapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();

        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi);
        // Scoped to the activity, so every fragment of the same activity that asks for
        // MapViewModel gets this one instance; the factory only runs when none exists yet.
        mapViewModel = (new ViewModelProvider(requireActivity(), factory)).get(MapViewModel.class);
        showTagOption = mapViewModel.getShowTagOptionLiveData().getValue();

        // onTagsListFragmentCreated fires only when the option is on, whereas onDestroy notifies
        // the listener whenever one is set.
        if (showTagOption != null && showTagOption && listener != null) {
            listener.onTagsListFragmentCreated();
        }

        tagListAdapter = new TagListAdapter(new TagListAdapter.TagListAdapterListener() {
            @Override
            public void onItemClick(Tag tag, int position) {
                mapViewModel.showTagDetail(tag);
            }

            @Override
            public void onDeleteClicked(Tag tag, int position) {
                // A tag with a null or empty name gets no dialog, so it cannot be deleted from
                // here.
                if (tag != null && !TextUtils.isEmpty(tag.getName())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.delete) + " " + tag.getName())
                            .setMessage(getContext().getString(R.string.delete) + " " + tag.getName() + "?")
                            .setPositiveButton(getContext().getString(R.string.delete), (dialog, which) -> confirmDelete(tag, dialog, which))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDelete(dialog, which));
                    builder.show();
                }
            }

            // The delete goes through the view model, and the list refreshes only through the tags
            // LiveData observed in onViewCreated.
            private void confirmDelete(Tag tag, DialogInterface dialog, int which) {
                mapViewModel.deleteTag(tag);
                dialog.dismiss();
            }

            private void cancelDelete(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void onEditClicked(Tag tag, int position) {
                mapViewModel.showEditTag(tag);
            }
        });
        binding.rvTags.setAdapter(tagListAdapter);
        binding.rvTags.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        binding.tagsCreate.setOnClickListener(this::onCreateTagClicked);
        // Ties the binding to the view lifecycle so its bound LiveData stops updating once the
        // view is destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    private void onCreateTagClicked(View view) {
        mapViewModel.showCreateTag();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.emptyViewIncludeLayout.tvMessage2.setText(R.string.create_new_tag_instruction);

        // Observing with the view lifecycle owner removes this observer when the view is
        // destroyed, so a recreated view does not add a second one.
        mapViewModel.getTagsListLiveData().observe(getViewLifecycleOwner(), this::updateTagList);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, but newInstance always stores it.
            final int propertyId = arguments.getInt(ARG_PROPERTY_ID);
            mapViewModel.loadTags(propertyId);
        }

        // The initial state is set before the change listener is attached below, so this
        // setChecked does not call updateMapTagSetting.
        if (showTagOption != null && showTagOption) {
            binding.switchShowTags.setChecked(true);
        } else {
            binding.switchShowTags.setChecked(false);
        }

        binding.switchShowTags.setOnCheckedChangeListener(this::onShowTagsChanged);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:TAGS_LIST");
    }

    /**
     * The adapter always receives the list, even an empty one. An empty list swaps the recycler
     * for the error view, and a non-empty list swaps them back.
     */
    private void updateTagList(@NonNull List<Tag> entities) {
        tagListAdapter.setTagsList(entities);
        if (entities.isEmpty()) {
            binding.rvTags.setVisibility(View.GONE);
            binding.errorView.setVisibility(View.VISIBLE);
        } else {
            binding.rvTags.setVisibility(View.VISIBLE);
            binding.errorView.setVisibility(View.GONE);
        }
    }

    private void onShowTagsChanged(CompoundButton buttonView, boolean isChecked) {
        // Called only for changes after onViewCreated, which covers user toggles and any later
        // programmatic setChecked.
        mapViewModel.updateMapTagSetting(isChecked);
    }

    /**
     * The host implements these callbacks to react to the list opening (only when the show-tag
     * option is on) and closing.
     */
    public interface Listener {
        void onTagsListFragmentCreated();
        void onTagsListFragmentDestroyed();
    }
}
