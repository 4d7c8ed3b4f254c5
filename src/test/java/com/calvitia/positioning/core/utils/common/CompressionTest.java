/*
 * Tests Compression.unzip and the gzip helpers. unzip writes each zip entry into one flat
 * destination folder under the name that the listener's getUpdatedEntryName returns. The zip
 * helper builds archives in memory, and Recorder logs each callback in order, so a test can assert
 * the whole event sequence. That includes a single fail event for a truncated archive.
 */
package com.calvitia.positioning.core.utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompressionTest {

    @Test
    public void unzipWritesEveryFileFlatUnderTheNameTheListenerGives() throws Exception {
        // withFolder true puts a directory entry first, which must produce neither a file nor an
        // event.
        File zip = zip("set.zip", true);
        File dest = new File(SdkHost.app().getFilesDir(), "data");
        Recorder recorder = new Recorder();

        new Compression().unzip(zip.getPath(), dest.getPath(), recorder);

        // Events carry entry names without their folder ("items/p1v1.gz" arrives as "p1v1.gz"),
        // the folder entry adds no event, and success comes last.
        assertEquals(List.of("p1v1.gz", "b10v2.gz", "success"), recorder.events);
        String[] names = dest.list();
        Arrays.sort(names);
        // Both files sit directly in dest with no "items" folder, their ".gz" cut off by Recorder.
        assertArrayEquals(new String[]{"b10v2", "p1v1"}, names);
        // The file holds the entry's bytes unchanged, still gzip, so unzip does not decompress
        // entries.
        assertArrayEquals(gzip("b10v2"), Files.readAllBytes(new File(dest, "b10v2").toPath()));
    }

    @Test
    public void aBrokenZipFailsTheUnzipAndGzipRejectsWhatItDidNotCompress() throws Exception {
        byte[] whole = Files.readAllBytes(zip("whole.zip", false).toPath());
        File broken = new File(SdkHost.app().getFilesDir(), "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Only the first 60 bytes are kept, far short of the whole two-entry archive, so
            // reading it must fail.
            out.write(whole, 0, 60);
        }
        Recorder recorder = new Recorder();

        new Compression().unzip(broken.getPath(), new File(SdkHost.app().getFilesDir(), "data").getPath(), recorder);

        // A single fail event: no entry was reported and no success followed.
        assertEquals(List.of("fail"), recorder.events);
        assertNotNull(recorder.failure);
        byte[] text = "{\"screen\":\"Map\"}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, Compression.GZIPDecompress(Compression.GZIPCompress(text)));
        // Bytes that were never gzip-compressed lack the gzip header, so decompressing them throws
        // IOException.
        assertThrows(IOException.class, () -> Compression.GZIPDecompress(text));
    }

    /** A zip as the file server sends it: gzip entries (and, when asked, a folder before them). */
    private static File zip(String name, boolean withFolder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (withFolder) {
                zip.putNextEntry(new ZipEntry("items/"));
                zip.closeEntry();
            }
            // "items/p1v1" goes under the folder; new File(id).getName() drops it, so the payload
            // reads {"id":"p1v1"}.
            for (String id : new String[]{"items/p1v1", "b10v2"}) {
                zip.putNextEntry(new ZipEntry(id + ".gz"));
                zip.write(gzip(new File(id).getName()));
                zip.closeEntry();
            }
        }
        File file = new File(SdkHost.app().getFilesDir(), name);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    private static byte[] gzip(String id) throws IOException {
        return Compression.GZIPCompress(("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Strips the extension, as the download does. */
    private static final class Recorder implements Compression.UnZipListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Holds the exception given to onUnzipFail, so a test can assert a failure was reported.
         */
        IOException failure;

        @Override
        public void onUnZippedEntry(String entryName, String outputPath) {
            events.add(entryName);
        }

        @Override
        public void onUnzipSuccess() {
            events.add("success");
        }

        @Override
        public void onUnzipFail(IOException exception) {
            failure = exception;
            events.add("fail");
        }

        @Override
        public String getUpdatedEntryName(String entryName) {
            // Cuts at the last dot: "b10v2.gz" becomes "b10v2". A name with no dot gives -1, and
            // substring would throw, so every entry needs an extension.
            return entryName.substring(0, entryName.lastIndexOf('.'));
        }
    }
}
