/*
 * Shows a list of properties, one row each with its name and download state, and turns that state
 * into the row's icon and click actions. Available rows start a download, rows that are
 * downloading offer a stop button and show progress, and downloaded rows can be opened on the map
 * or deleted. Each bind goes through bindDownloadState, which picks one of the bind methods. After
 * a download, a stop or a delete, the rows are refreshed after notifyDelayMs through main-looper
 * handlers. A finished download is passed to the next bind through a (property id, status) tag on
 * currentView, which overrides the status reported by the property manager.
 */
package com.calvitia.ui.views.adapters.property_lists;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.interfaces.PropertyDataDownloadListener;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.fragments.dialogs.CalvitiaDialog;
import com.calvitia.ui.interfaces.DialogListener;
import com.calvitia.ui.utils.helpers.AndroidHelper;

import java.util.ArrayList;

public class SimplePropertyListRecyclerAdapter extends RecyclerView.Adapter<SimplePropertyListRecyclerAdapter.DatabaseDataViewHolder> {
    private MapApi mapApi;
    CoreApi coreApi;
    /**
     * Row view from the latest onCreateViewHolder call. Its tag is written by markComplete and
     * confirmDelete and read by bindDownloadState.
     */
    private View currentView;
    /**
     * Held by reference, not copied. Every position given to the bind and click methods indexes
     * into this list.
     */
    private ArrayList<PropertyInfo> properties;

    private Context context;
    /**
     * Wait of 50 000 ms after onCached before the loading dialog is closed. onPlotted normally
     * closes it much sooner.
     */
    private long dialogDelayMs = 50000L;



    public static class DatabaseDataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        TextView sizeText;
        ImageView actionIcon;
        ProgressBar progressBar;
        /**
         * Delayed rebind posted while the status is 0. It is kept so a later bind of the same
         * holder can cancel it.
         */
        Runnable retry;

        DatabaseDataViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.ll_item_property_data);
            nameText = v.findViewById(R.id.tv_data_name);
            sizeText = v.findViewById(R.id.tv_data_size);
            actionIcon = v.findViewById(R.id.iv_data_action);
            progressBar = v.findViewById(R.id.pb_data_action);
        }
    }

    /**
     * mapUiApi must give a MapApi, because coreApi is taken from it straight away. selectListener
     * may be null, and every use checks for that.
     */
    public SimplePropertyListRecyclerAdapter(Context context, ArrayList<PropertyInfo> properties, MapApi.SelectPropertyListener selectListener, MapUiApi mapUiApi) {
        this.context = context;
        this.properties = properties;
        this.selectListener = selectListener;
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();
    }

    @NonNull
    @Override
    public DatabaseDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored so the bind and download callbacks can read and set its tag.
        currentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_simple_property_list_recycler_view_holder, parent, false);
        return new DatabaseDataViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(@NonNull DatabaseDataViewHolder holder, int position) {
        holder.nameText.setText(properties.get(position).getLongName());
        bindDownloadState(holder, position);
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * A DownloadStatus stored, with its property id, as the tag of the last inflated row takes
     * precedence for that property over asking the property manager.
     */
    private void bindDownloadState(DatabaseDataViewHolder holder, int position) {
        DownloadStatus downloadStatus;
        int propertyId = properties.get(position).getPropertyId();

        // A recycled holder may still have a retry pending for its old position. Cancelling it
        // stops that retry from rebinding this holder to the wrong row.
        holder.itemView.removeCallbacks(holder.retry);
        Object tag = currentView.getTag();
        // propertyId is boxed to Integer, so a tag of (7, status 3) matches only the row whose id
        // is 7. That row then binds as complete without asking the manager.
        if(tag instanceof Pair && ((Pair<?, ?>) tag).first.equals(propertyId)){
            downloadStatus = (DownloadStatus) ((Pair<?, ?>) tag).second;
        }else{
            downloadStatus = coreApi.propertyManager().getDownloadStatus(propertyId);
        }

        // 0: status not known yet, retry shortly; 3/4: downloaded; 2: downloading; anything else: available
        if (downloadStatus.getStatus() == 0) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);
            // While the status stays 0, the row polls once per second: each retry rebinds and
            // posts another retry until the status changes.
            holder.retry = () -> this.retryBind(holder, position);
            holder.itemView.postDelayed(holder.retry, 1000L);
        }else if (downloadStatus.getStatus() == 3 ||
                downloadStatus.getStatus() == 4) {
            bindComplete(holder, position);
        }else if(downloadStatus.getStatus() == 2){
            bindInProgress(holder, position);
        } else {
            bindAvailable(holder, position);
        }
    }

    private void retryBind(DatabaseDataViewHolder holder, int position) {
        bindDownloadState(holder, position);
    }

    private void bindAvailable(DatabaseDataViewHolder holder, int position) {

        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_download_red));
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);
        // Tapping the row and tapping the icon both start a download.
        holder.itemLayout.setOnClickListener(v -> onItemClick(position, v));
        holder.actionIcon.setOnClickListener(v -> onActionClick(position, v));
        holder.sizeText.setTextAppearance(R.style.ItemPropertyData_Available);
        holder.sizeText.setText(context.getResources().getString(R.string.property_data_before_size_available));
    }

    private void bindComplete(DatabaseDataViewHolder holder, int position) {

        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_cross));
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);
        int propertyId = properties.get(position).getPropertyId();
        // The id is read now, so the click selects this property even if the list changes before
        // the click.
        holder.itemLayout.setOnClickListener(v -> selectProperty(propertyId, v));
        holder.actionIcon.setOnClickListener(v -> confirmDelete(position, v));
        holder.sizeText.setTextAppearance(R.style.ItemPropertyData_Complete);
        holder.sizeText.setText(context.getResources().getString(R.string.property_data_before_size_complete));
    }

    private void selectProperty(int propertyId, View v) {
        // Blocking loading dialog. onPlotted closes it after notifyDelayMs, and the callback from
        // onCached closes it after dialogDelayMs.
        AlertDialog progressDialog = AndroidHelper.startProgressAlertDialog(context, context.getString(R.string.loading), 10, 12.0F, false);
         mapApi.mapView().data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.DefaultSelectPropertyListener() {
            @Override
            public final void onCached(boolean success, int propertyId) {
                super.onCached(success, propertyId);
                if(selectListener != null) selectListener.onCached(success, propertyId);
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> dismissDialog(progressDialog, propertyId), dialogDelayMs);
            }

            private void dismissDialog(AlertDialog dialog, int propertyId) {
                // The isShowing check makes this a no-op when onPlotted has already closed the
                // dialog.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public final void onPlotted(boolean success, int propertyId) {
                super.onPlotted(success, propertyId);
                // The dialog is closed shortly after plotting, and selectListener hears about the
                // plot straight away.
                new Handler(Looper.getMainLooper()).postDelayed(
                        progressDialog::dismiss, notifyDelayMs);

                if(selectListener != null) selectListener.onPlotted(success, propertyId);
            }
        });

    }

    private void bindInProgress(DatabaseDataViewHolder holder, int position) {
        int propertyId = properties.get(position).getPropertyId();
        holder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download_stop));
        holder.progressBar.setVisibility(View.GONE);
        holder.actionIcon.setVisibility(View.VISIBLE);
        // Tapping the row does nothing while downloading. Only the stop icon reacts.
        holder.itemLayout.setOnClickListener(null);
        holder.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreApi.propertyManager().stopDownload(propertyId);
                // A Handler made without a looper uses the calling thread's looper, which is the
                // UI thread here because the call comes from a click. After the delay the row
                // rebinds and shows the status following the stop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                }, notifyDelayMs);
            }
        });
        holder.sizeText.setTextAppearance(R.style.ItemPropertyData_InProgress);


        // Asks for progress and readiness of this property's data. When the data is ready, the row
        // is rebound after notifyDelayMs so it can switch out of the downloading state.
        coreApi.propertyManager().deserializePropertyDataAsync(propertyId, new PropertyDataDownloadListener() {
            @Override
            public void onPropertyDataReady(CppPropertyData data) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                }, notifyDelayMs);
            }

            @Override
            public void onPropertyDataProgress(int fetchedBytes, int totalBytes) {
                // For example, 512 of 2048 bytes gives 25, and 1 of 3 gives 33.33, which rounds to
                // 33.
                int percent = (int) Math.round(fetchedBytes * 100.0 / totalBytes);
                // If the holder has been recycled for another row, progress for this property is
                // dropped so it is not drawn on the wrong item.
                if (holder.getAdapterPosition() != position) return;
                holder.sizeText.setText(context.getString(R.string.property_data_before_percent_in_progress) + percent + "%");
            }
        });
    }

    private void startDownload(int position, boolean connection) {

        // Without a connection nothing is started or refreshed.
        if (connection) {
            int propertyId = properties.get(position).getPropertyId();
            mapApi.data().startPropertyDownload(context, propertyId, new PropertyDownloadManager.Listener() {
                @Override
                public final void onComplete(int propertyId) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> markComplete(propertyId), notifyDelayMs);
                }

                private void markComplete(int propertyId) {
                    // Marks this property as finished (status 3) on the shared tag. The full
                    // refresh that follows binds its row through bindComplete.
                    currentView.setTag(new Pair<>(propertyId, new DownloadStatus((short) 3)));
                    notifyDataSetChanged();
                }

                @Override
                public final void onFail(int propertyId, Exception e) {
                    // The toast is shown right away, and the list refresh comes after
                    // notifyDelayMs so the rows reread the status after the failure.
                    new Handler(Looper.getMainLooper()).post(this::showFailure);
                    new Handler(Looper.getMainLooper()).postDelayed
                            ( SimplePropertyListRecyclerAdapter.this::notifyDataSetChanged, notifyDelayMs);
                }

                private void showFailure() {
                    Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
            // Rebinds the row after notifyDelayMs so it shows the status once the download has
            // been requested.
            new Handler().postDelayed(() -> notifyItem(position), notifyDelayMs);
        }
    }

    private void notifyItem(int position) {
        notifyItemChanged(position);
    }

    private void confirmDelete(int position, View v) {
        // The row's long name goes into the formatted string, and "?" is added to the end.
        String message = context.getString(R.string.are_you_sure_you_want_to_delete,
                properties.get(position).getLongName()) + "?";
        CalvitiaDialog.show(context,
                message,
                context.getResources().getString(R.string.delete),
                context.getResources().getString(android.R.string.cancel),
                false,
                new DialogListener() {
                    @Override
                    public final void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // The property id is read from the list when the user confirms, not when
                        // the dialog opened.
                        coreApi.propertyManager().delete(properties.get(position).getPropertyId());
                        // The completion mark of a download no longer holds once deleted.
                        currentView.setTag(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, notifyDelayMs);
                    }

                    @Override
                    public final void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void onActionClick(int position, View v) {
        // The connection check result decides whether startDownload does anything.
        AndroidHelper.checkConnectionAndNotify(context, isConnectionOk -> {
            startDownload(position, isConnectionOk);
        });
    }

    private void onItemClick(int position, View v) {
        // The same download path as the action icon, so a row tap and an icon tap behave alike.
        AndroidHelper.checkConnectionAndNotify(context, isConnectionOk -> {
            startDownload(position, isConnectionOk);

        });
    }
    /**
     * Delay in milliseconds before rows are refreshed after a download, stop, delete or plot. It
     * is also the delay for closing the loading dialog after onPlotted.
     */
    long notifyDelayMs = 500L;

    /**
     * Optional listener passed in through the constructor. It is told of each onCached and
     * onPlotted result after the adapter's own handling.
     */
    private MapApi.SelectPropertyListener selectListener = null;

}
