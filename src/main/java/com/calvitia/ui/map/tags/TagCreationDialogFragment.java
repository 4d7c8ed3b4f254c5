/*
 * Shows a dialog that cannot be cancelled, where the user names a map tag: either a new tag at a
 * map zone or an existing tag being renamed. A factory method packs the zone or tag fields into
 * the arguments Bundle, and onViewCreated reads them back, fills in the name field and opens the
 * keyboard after a second. Save asks the view model whether the name is already used. The callback
 * then either shows a duplicate-name toast, or dismisses the dialog and passes a newly built Tag
 * to the listener, which keeps the old id when a tag is being edited.
 */
package com.calvitia.ui.map.tags;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagCreationBinding;
import com.calvitia.ui.map.MapViewModel;

public class TagCreationDialogFragment extends DialogFragment {
    public static final String TAG = "TagCreationDialogFragment";
    private static final String ARG_TAG_ID = "ARG_TAG_ID";
    private static final String ARG_TAG_NAME = "ARG_TAG_NAME";
    private static final String ARG_PROPERTY_ID = "ARG_PROPERTY_ID";
    private static final String ARG_BUILDING_ID = "ARG_BUILDING_ID";
    private static final String ARG_FLOOR_ID = "ARG_FLOOR_ID";
    private static final String ARG_X = "ARG_X";
    private static final String ARG_Y = "ARG_Y";
    private static final String ARG_Z = "ARG_Z";

    MapViewModel viewModel;
    private TagCreationBinding binding;
    /**
     * -1 marks a new tag. Only a positive id is copied onto the saved Tag, so an id of 0 is also
     * saved as a new tag.
     */
    private int tagId = -1;
    private int propertyId;
    private int buildingId;
    private int floorId;
    /**
     * Stays null for a dialog built from a zone. The name field then starts empty, and no name is
     * exempt from the duplicate check.
     */
    private String tagName;
    private double x;
    private double y;
    private double z;
    private Listener listener;

    // this is needed for the default dialog fragment constructor
    public TagCreationDialogFragment() {
    }

    /**
     * Listener and view model live only in these fields, not in the arguments Bundle. An instance
     * built with the no-arg constructor has neither, and closes in onCreate.
     */
    public TagCreationDialogFragment(Listener listener, MapViewModel viewModel) {
        this.listener = listener;
        this.viewModel = viewModel;
    }

    /**
     * Leaves out ARG_TAG_ID and ARG_TAG_NAME, so onViewCreated falls back to id -1 and a null
     * name, and save builds a new tag at the zone's coordinates.
     */
    public static TagCreationDialogFragment newInstance(MercatorZone mercatorZone, Listener listener, MapViewModel viewModel) {
        TagCreationDialogFragment f = new TagCreationDialogFragment(listener, viewModel);
        Bundle b = new Bundle();
        b.putInt(ARG_PROPERTY_ID, mercatorZone.getPropertyId());
        b.putInt(ARG_BUILDING_ID, mercatorZone.getBuildingId());
        b.putInt(ARG_FLOOR_ID, mercatorZone.getFloorId());
        b.putDouble(ARG_X, mercatorZone.getX());
        b.putDouble(ARG_Y, mercatorZone.getY());
        b.putDouble(ARG_Z, mercatorZone.getZ());

        f.setArguments(b);
        return f;
    }

    /**
     * Copies every field of the existing tag, including its id and current name. The name later
     * lets the tag keep its own name past the duplicate check.
     */
    public static TagCreationDialogFragment newInstance(Tag tag, Listener listener, MapViewModel viewModel) {
        TagCreationDialogFragment f = new TagCreationDialogFragment(listener, viewModel);
        Bundle b = new Bundle();
        b.putInt(ARG_TAG_ID, tag.getId());
        b.putInt(ARG_PROPERTY_ID, tag.getPropertyId());
        b.putInt(ARG_BUILDING_ID, tag.getBuildingId());
        b.putInt(ARG_FLOOR_ID, tag.getFloorId());
        b.putString(ARG_TAG_NAME, tag.getName());
        b.putDouble(ARG_X, tag.getX());
        b.putDouble(ARG_Y, tag.getY());
        b.putDouble(ARG_Z, tag.getZ());

        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreated has no listener or view model, so it closes.
        if (listener == null || viewModel == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement CalvitiaMapUiApiProvider, or this cast throws. The
        // returned API is not kept.
        CalvitiaMapUiApiProvider provider = (CalvitiaMapUiApiProvider) requireActivity();
        provider.provideCalvitiaUiApi();

        binding = DataBindingUtil.inflate(inflater, R.layout.tag_creation, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A Bundle from the zone factory has no id key, so the default -1 applies.
            tagId = args.getInt(ARG_TAG_ID, -1);
            propertyId = args.getInt(ARG_PROPERTY_ID);
            buildingId = args.getInt(ARG_BUILDING_ID);
            floorId = args.getInt(ARG_FLOOR_ID);
            x = args.getDouble(ARG_X);
            y = args.getDouble(ARG_Y);
            z = args.getDouble(ARG_Z);
            tagName = args.getString(ARG_TAG_NAME);
        }

        // Back presses and outside taps do not close the dialog; only Cancel or a successful save
        // dismisses it.
        setCancelable(false);
        binding.etName.setText(tagName);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        binding.etName.requestFocusFromTouch();

        Handler handler = new Handler(Looper.getMainLooper());
        // The post is not cancelled on dismiss. showKeyboard returns early if the fragment has no
        // context by the time it runs, one second later.
        handler.postDelayed(this::showKeyboard, 1000);
        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:TAGS_CREATE");
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onSaveClick(View v) {
        String customName = binding.etName.getText().toString();

        if (!customName.isEmpty()) {
            // The lookup answers through the callback, and saveTag makes the decision there.
            viewModel.isTagNameExist(customName, (isDuplicateName) -> saveTag(customName, isDuplicateName));
        } else {
            // An empty name shows a toast and leaves the dialog open. A name made only of spaces
            // is not empty and goes on to the lookup.
            Toast.makeText(getContext(), getContext().getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveTag(String customName, Boolean isDuplicateName) {
        // An edited tag that keeps its name matches only itself.
        if (isDuplicateName && !customName.equals(tagName)) {
            // The toast is posted to the activity's UI thread from the lookup callback.
            getActivity().runOnUiThread(this::showDuplicateNameError);
        } else {
            // The dialog is dismissed before the listener is told about the tag.
            dismiss();

            // Type is always "default", and the ids and coordinates come from the arguments, so a
            // renamed tag keeps its position. Example: renaming tag 7 from "Desk" to "Office"
            // gives a Tag named "Office" with id set to 7.
            Tag tag = new Tag("default", customName, propertyId, buildingId, floorId, x, y, z);
            if (tagId > 0) {
                tag.id = tagId;
            }

            // notify UI
            listener.onSaveClicked(tag);
        }
    }

    private void showDuplicateNameError() {
        Toast.makeText(getContext(), getContext().getString(R.string.duplicate_tag_name), Toast.LENGTH_SHORT).show();
    }

    private void showKeyboard() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard on the name field without forcing it.
        imm.showSoftInput(binding.etName, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Receives the tag to store. A new tag reaches it without an id set here.
     */
    public interface Listener {
        void onSaveClicked(Tag tag);
    }
}
