/*
 * Shows a list dialog of entity zones and reports which one the user picked. newInstance packs
 * each zone into four ints in the arguments, so the list survives the fragment being recreated.
 * onCreateDialog unpacks them, labels each zone with its entity's name, and passes the chosen
 * zone's four ids to the listener. The listener is a plain field that is not saved, so after the
 * fragment is recreated it stays null until setListener is called again, and taps then report
 * nothing.
 */
package com.calvitia.template_core.ui.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvitia.alerts.datasource.remote.CmsEntityZone;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.List;

/**
 * Lets the user pick one of several entities (e.g. the places an alert blocks) to show on the map.
 * The entities are listed by name when the host's core knows them.
 */
public class EntitiesDialogFragment extends DialogFragment {

    public static final String TAG = "EntitiesDialogFragment";

    private static final String ARG_ZONES = "zones";

    /**
     * The four ids come in the same order as they are packed: pid, bid, fid, eid.
     */
    public interface Listener {
        void onItemSelected(int pid, int bid, int fid, int eid);

        void onClose();
    }

    private Listener listener;

    /**
     * The zones travel as four ints each, in order.
     */
    public static EntitiesDialogFragment newInstance(List<CmsEntityZone> entityZones) {
        // Zone i fills indices 4i to 4i+3; for example, two zones give 8 ints, and the second zone
        // sits at 4 to 7.
        int[] zones = new int[entityZones.size() * 4];
        for (int i = 0; i < entityZones.size(); i++) {
            CmsEntityZone zone = entityZones.get(i);
            zones[i * 4] = zone.pid;
            zones[i * 4 + 1] = zone.bid;
            zones[i * 4 + 2] = zone.fid;
            zones[i * 4 + 3] = zone.eid;
        }
        Bundle args = new Bundle();
        args.putIntArray(ARG_ZONES, zones);
        EntitiesDialogFragment fragment = new EntitiesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int[] zones = requireArguments().getIntArray(ARG_ZONES);
        // One label per zone; an empty list gives a dialog with no items.
        String[] names = new String[zones.length / 4];
        for (int i = 0; i < names.length; i++) {
            Entity entity = null;
            // Without a host that provides the core API, no name is looked up and every zone falls
            // back to its number.
            if (requireActivity() instanceof CalvitiaCoreApiProvider) {
                entity = ((CalvitiaCoreApiProvider) requireActivity()).provideCalvitiaCoreApi().propertyManager()
                        .getEntity(zones[i * 4], zones[i * 4 + 1], zones[i * 4 + 2], zones[i * 4 + 3]);
            }
            // If there is no entity or it has no name, the label is the eid; for example, entity
            // 57 shows as "57".
            names[i] = entity != null && entity.getName() != null ? entity.getName() : String.valueOf(zones[i * 4 + 3]);
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(zones[which * 4], zones[which * 4 + 1], zones[which * 4 + 2],
                                zones[which * 4 + 3]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClose();
                    }
                })
                .create();
    }

    /**
     * Runs on back press or a touch outside the dialog. Picking an item or pressing cancel
     * dismisses the dialog without cancelling it, so onClose is called once, not twice.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }
}
