/*
 * Lists alerts as rows of title and message. newInstance stores each alert's JSON string and the
 * header flag in the fragment's arguments, and onCreateView parses each string back with Gson into
 * an AlertsResponse.Alert and inflates one row per alert, in the stored order. Keeping the JSON in
 * the Bundle lets the fragment rebuild the same list when the system recreates it.
 */
package com.calvitia.alerts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.calvitia.alerts.R;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of alerts, title and message each (e.g. the alerts on a route, under its steps).
 */
public class AlertsPartialFragment extends Fragment {
    private static final String ARG_ALERTS_JSON = "alertsJson";
    private static final String ARG_SHOW_HEADER = "showHeader";

    /**
     * @param alerts     the alerts to list, in this order
     * @param showHeader true to put an "Alerts" header above the list (false when the host has its
     *                   own title)
     */
    public static AlertsPartialFragment newInstance(List<ScheduledAlert> alerts, boolean showHeader) {
        // An ArrayList is needed because Bundle.putStringArrayList only takes that type.
        ArrayList<String> alertsJson = new ArrayList<>();
        for (ScheduledAlert alert : alerts) {
            alertsJson.add(alert.json);
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ALERTS_JSON, alertsJson);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        AlertsPartialFragment fragment = new AlertsPartialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alerts_partial_fragment, container, false);
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must be made through newInstance.
        Bundle args = requireArguments();
        view.findViewById(R.id.alerts_header).setVisibility(args.getBoolean(ARG_SHOW_HEADER) ? View.VISIBLE : View.GONE);
        LinearLayout list = view.findViewById(R.id.alerts_list);
        Gson gson = new Gson();
        ArrayList<String> alertsJson = args.getStringArrayList(ARG_ALERTS_JSON);
        // Missing arguments leave the list empty, with no rows.
        for (String json : alertsJson != null ? alertsJson : new ArrayList<String>()) {
            AlertsResponse.Alert alert = gson.fromJson(json, AlertsResponse.Alert.class);
            // Passing the list with false gives the row the list's layout params without attaching
            // it; addView below attaches it once.
            View row = inflater.inflate(R.layout.alerts_item, list, false);
            ((TextView) row.findViewById(R.id.alert_title)).setText(alert.getTitle());
            TextView message = row.findViewById(R.id.alert_message);
            message.setText(alert.getMessage());
            // An empty message hides its line, so the row shows the title alone.
            message.setVisibility(alert.getMessage().isEmpty() ? View.GONE : View.VISIBLE);
            list.addView(row);
        }
        return view;
    }
}
