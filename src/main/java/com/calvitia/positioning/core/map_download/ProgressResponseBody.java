/*
 * Wraps an OkHttp response body so that every read from its source reports the running byte count
 * to a listener, while the wrapped body still supplies type, length and data. The listener
 * receives the cumulative total, the declared length and a done flag that is true on the read
 * returning -1.
 */
package com.calvitia.positioning.core.map_download;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;

final class ProgressResponseBody extends ResponseBody {

    /**
     * Both fields must be set before source() is first read; no constructor requires them.
     */
    ResponseBody responseBody;
    ProgressListener progressListener;
    private BufferedSource bufferedSource;

    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public final long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public final BufferedSource source() {
        // The wrapping source is built once and cached, since a new wrapper would restart
        // totalBytesRead at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(
                    new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public final long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }

    interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }
}
