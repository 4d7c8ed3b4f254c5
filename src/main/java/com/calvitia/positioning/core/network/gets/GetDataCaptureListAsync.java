package com.calvitia.positioning.core.network.gets;

import android.os.AsyncTask;

import com.calvitia.positioning.core.models.Requests.DataCaptureListRequest;
import com.calvitia.positioning.core.models.beans.DataCaptureInfo;

/**
 * Runs the list request on the AsyncTask worker thread. The listener is called on that thread, not
 * on the UI thread.
 */
public class GetDataCaptureListAsync extends AsyncTask<DataCaptureListRequest, Void, Void> {

    private GetDataCaptureListSync getDataCaptureListSync = null;
    private DataCaptureListListener dataCaptureListListener = null;


    public interface DataCaptureListListener {
        /**
         * Called when the DataCaptureTable list is read or when there is an error
         * @param dataCaptureInfo The DataCaptureTable list can be null
         */
        public void onDataCaptureListReady(DataCaptureInfo[] dataCaptureInfo);
    }


    public GetDataCaptureListAsync() {
        this.getDataCaptureListSync = new GetDataCaptureListSync();
    }


    public void setListener(DataCaptureListListener dataCaptureListListener) {
        this.dataCaptureListListener = dataCaptureListListener;
    }


    @Override
    protected Void doInBackground(DataCaptureListRequest... dataCaptureListRequests) {

        // extract the first item in the parameter array
        DataCaptureListRequest dataCaptureListRequest = dataCaptureListRequests[0];

        try {
            // Send the response data to the listener
            DataCaptureInfo[] dataCaptureInfo = getDataCaptureListSync.postRequest(dataCaptureListRequest);
            // The listener must be set before execute(), or the result may be missed.
            if (dataCaptureListListener != null) {
                dataCaptureListListener.onDataCaptureListReady(dataCaptureInfo);
            }
        }
        catch (Exception e) {
            // Any exception, including one thrown by the listener itself, leads to a callback with
            // null.
            if (dataCaptureListListener != null) {
                dataCaptureListListener.onDataCaptureListReady(null);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
