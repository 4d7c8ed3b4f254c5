/*
 * Holds a download state as a short code and turns it into a readable label. The codes are the
 * public constants, with -1 for a failed download. toString maps each known code to its constant's
 * name.
 */
package com.calvitia.positioning.core.models.internal;

public class DownloadStatus {
    /**
     * Any short is accepted, including codes that match no constant, because neither the
     * constructor nor the setter checks the value.
     */
    private short status;

    public DownloadStatus(short status)
    {
        this.status = status;
    }

    /**
     * A new instance with no argument starts as UNKNOWN (0).
     */
    public DownloadStatus() { this.status = DownloadStatus.UNKNOWN; }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public static final short UNKNOWN = 0;
    public static final short NOT_DOWNLOADED = 1;
    public static final short IN_PROGRESS = 2;
    public static final short DOWNLOADED = 3;
    public static final short UPDATE_AVAILABLE = 4;
    public static final short DOWNLOAD_INITIATE = 5;
    public static final short DOWNLOAD_FAILED = -1;

    @Override
    public String toString() {
        // Stays empty when no case matches, so status 7 prints as "DownloadStatus{mStatus=}".
        String val = "";

        switch(status)
        {
            case UNKNOWN:
                val = "UNKNOWN";
                break;
            case NOT_DOWNLOADED:
                val = "NOT_DOWNLOADED";
                break;
            case IN_PROGRESS:
                val = "IN_PROGRESS";
                break;
            case DOWNLOADED:
                val = "DOWNLOADED";
                break;
            case UPDATE_AVAILABLE:
                val = "UPDATE_AVAILABLE";
                break;
            case DOWNLOAD_INITIATE:
                val = "DOWNLOAD_INITIATE";
                break;
            case DOWNLOAD_FAILED:
                val = "DOWNLOAD_FAILED";
                break;
        }

        // The key reads mStatus, although the field is named status.
        return "DownloadStatus{" +
                "mStatus=" + val +
                '}';
    }
}
