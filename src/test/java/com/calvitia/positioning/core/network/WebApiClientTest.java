/*
 * Checks that postCompressedBytes hands back the server's status code and message as a
 * ByteResponse for 200, 400 and 404 answers. It throws IOException only when no server answers.
 * The backend unzips gzip bodies, so the recorded body equals the original JSON.
 */
package com.calvitia.positioning.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calvitia.backend.BackendServer;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebApiClientTest {
    private static final String ANALYTICS = "/analytics/Analytics/PostAnalyticsPackage";

    @Test
    public void compressedPostsReturnTheServersStatusAndTextAndAnUnreachableServerThrows() throws Exception {
        BackendServer backend = SdkHost.backend();
        backend.reset();
        WebApiClient client = WebApiClient.getInstance();
        byte[] json = "{\"type\":\"positions\"}".getBytes(StandardCharsets.UTF_8);

        WebApiClient.ByteResponse accepted = client.postCompressedBytes(BackendServer.BASE_URL + ANALYTICS, Compression.GZIPCompress(json));
        assertEquals(200, accepted.httpCode);
        assertEquals(List.of("{\"type\":\"positions\"}"), backend.received(ANALYTICS));

        // Sending the raw bytes under the gzip marking makes the server answer 400, and its text
        // arrives in msg rather than as an exception.
        WebApiClient.ByteResponse refused = client.postCompressedBytes(BackendServer.BASE_URL + ANALYTICS, json);
        assertEquals(400, refused.httpCode);
        assertEquals("The body is marked gzip but is not", refused.msg);
        assertEquals(404, client.postCompressedBytes(BackendServer.BASE_URL + "/analytics/Nowhere", Compression.GZIPCompress(json)).httpCode);

        // The finally block calls SdkHost.backend() again; other tests in this suite rely on that
        // call to reach the server once more after a stop.
        BackendServer.stop();
        try {
            assertThrows(IOException.class, () -> client.postCompressedBytes(BackendServer.BASE_URL + ANALYTICS, Compression.GZIPCompress(json)));
        } finally {
            SdkHost.backend();
        }
    }
}
