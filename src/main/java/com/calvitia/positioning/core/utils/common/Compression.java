package com.calvitia.positioning.core.utils.common;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extraction and in-memory GZIP.
 */
public class Compression {
    private static final int BUFFER_SIZE = 8192;

    public Compression() {
    }

    /**
     * Extracts every file entry of the zip into destDir, flat, under the name the listener gives
     * for it; directory entries are skipped. Runs on the calling thread. Each written file is
     * reported through onUnZippedEntry, then onUnzipSuccess once all are written. A read or write
     * error stops the extraction and is reported through onUnzipFail; files already written stay.
     */
    public void unzip(String zipPath, String destDir, UnZipListener listener) {
        File destination = new File(destDir);
        if (!destination.exists()) {
            //noinspection ResultOfMethodCallIgnored
            destination.mkdirs();
        }

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = new File(entry.getName()).getName();
                File outputFile = new File(destination, listener.getUpdatedEntryName(entryName));

                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                    int len;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                }
                zipInputStream.closeEntry();

                listener.onUnZippedEntry(entryName, outputFile.getPath());
            }
        } catch (IOException e) {
            listener.onUnzipFail(e);
            return;
        }

        listener.onUnzipSuccess();
    }

    public static byte[] GZIPCompress(byte[] data) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(data.length);
        try (GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream)) {
            gzipStream.write(data);
        }
        return byteStream.toByteArray();
    }

    public static byte[] GZIPDecompress(byte[] compressed) throws IOException {
        try (InputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(compressed.length * 2);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = gzipStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }
            return byteStream.toByteArray();
        }
    }

    /**
     * Steers and follows {@link #unzip}.
     */
    public interface UnZipListener {
        /**
         * An entry was written.
         *
         * @param entryName  the entry's name in the zip
         * @param outputPath the path of the written file
         */
        void onUnZippedEntry(String entryName, String outputPath);

        void onUnzipSuccess();

        void onUnzipFail(IOException exception);

        /**
         * The file name an entry is written under, e.g. the entry name without its extension.
         */
        String getUpdatedEntryName(String entryName);
    }
}
