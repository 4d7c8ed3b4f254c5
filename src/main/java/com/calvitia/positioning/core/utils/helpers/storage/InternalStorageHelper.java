/*
 * Reads, writes, sizes and deletes files by name in the app's private internal storage, through a
 * Context set by initialize. Static helpers resolve a Uri to a filesystem path and move files
 * between locations. The instance methods report failure through return values (-1, null, false)
 * instead of exceptions. The three moveFile overloads copy data, then delete the source file or
 * close the source stream. The boolean-returning one swallows every error, while the other two let
 * IOException escape to the caller.
 */
package com.calvitia.positioning.core.utils.helpers.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class InternalStorageHelper
{
    /**
     * Must be set by initialize before any instance method runs. A null context turns into a
     * failure code, except in DeleteFile and GetFreeSpaceInBytes, which throw.
     */
    private Context context;

    public void initialize(Context context)
    {
        this.context = context;
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. Returns 0 on success and -1 on any
     * exception.
     */
    public int SaveFile(String fileName, byte[] data)
    {
        try (OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE))
        {
            os.write(data);
            return 0;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Loads the whole file into memory and returns null on any failure, including a missing file.
     */
    public byte[] ReadFile(String fileName)
    {
        try (InputStream in = context.openFileInput(fileName))
        {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // Reads in chunks because read may return fewer bytes than the buffer holds. Only -1
            // marks the end of the file.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = in.read(buffer)) != -1)
            {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Counts bytes by reading the file to its end rather than asking for its length. An empty file
     * gives 0, while a missing or unreadable one gives -1.
     */
    public int GetSize(String fileName)
    {
        try (InputStream in = context.openFileInput(fileName))
        {
            int size = 0;
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = in.read(buffer)) != -1)
            {
                size += len;
            }
            return size;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Returns false when no file of that name exists or it cannot be deleted.
     */
    public boolean DeleteFile(String fileName)
    {
        return context.deleteFile(fileName);
    }

    public long GetFreeSpaceInBytes()
    {
        // Usable space on the volume that holds the files directory, which can be lower than its
        // total free space.
        return context.getFilesDir().getUsableSpace();
    }

    /**
     * Content URIs are looked up through the MediaStore DATA column and file URIs map to their
     * path. Any other scheme, or a null cursor, yields null.
     */
    public static String getFilePathFromUri(Context context, Uri uri)
    {
        String result = null;
        if ("content".equals(uri.getScheme()))
        {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null)
            {
                try
                {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                    result = cursor.getString(column_index);
                }
                finally
                {
                    // The cursor is closed even when the column lookup throws.
                    cursor.close();
                }
            }
        }
        else if ("file".equals(uri.getScheme()))
        {
            File f = new File(uri.getPath());
            result = f.getAbsolutePath();
        }

        return result;
    }

    /**
     * Returns false on any exception. The source is deleted only after the copy finishes without
     * error. The destination path is plain concatenation, so "/data/out/" + "a.bin" gives
     * "/data/out/a.bin", while "/data/out" + "a.bin" gives "/data/outa.bin".
     */
    public static boolean moveFile(String sourceFilePath, String destinationDirectory, String destinationFileName)
    {
        boolean result = true;

        try
        {
            File destinationDirectoryFile = new File(destinationDirectory);

            if (!destinationDirectoryFile.exists())
            {
                destinationDirectoryFile.mkdirs();
            }

            try (InputStream in = new FileInputStream(sourceFilePath);
                 OutputStream out = new FileOutputStream(destinationDirectory + destinationFileName))
            {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }

                out.flush();
            }
            new File(sourceFilePath).delete();
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Always closes the caller's inputStream, even on failure, and swallows errors from closing.
     * Errors from opening or copying still propagate.
     */
    public static String moveFile(InputStream inputStream, String directoryPath, String filename) throws IOException
    {
        OutputStream outputStream = null;
        String path;

        try
        {
            File directory = new File(directoryPath);

            if (!directory.exists())
            {
                directory.mkdirs();
            }

            // Collapses repeated slashes. For example, "/data/files/" + "/" + "x.bin" becomes
            // "/data/files/x.bin".
            path = (directoryPath + "/" + filename).replaceAll("/+", "/");

            outputStream = new FileOutputStream(path);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();

            Boolean exists = new File(path).exists();
        }
        finally
        {
            try
            {
                inputStream.close();

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (Exception ex)
            {
            }
        }

        return path;
    }

    /**
     * Overwrites the destination, then deletes the source once all of it has been transferred. Both channels
     * are closed in finally, even when an exception is thrown.
     */
    public static void moveFile(File source, File destination) throws IOException
    {
        // Starting at null lets finally close only the channels that were actually opened.
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try
        {
            // Opening the destination first truncates it, even if opening the source then fails.
            destinationChannel = new FileOutputStream(destination).getChannel();
            sourceChannel = new FileInputStream(source).getChannel();
            long size = sourceChannel.size();
            long position = 0;
            long count;
            // transferTo may move fewer bytes than requested, so the position advances by each
            // count. A zero count ends the loop instead of spinning.
            while (position < size && (count = sourceChannel.transferTo(position, size - position, destinationChannel)) > 0)
            {
                position += count;
            }
            if (position < size)
            {
                throw new IOException("Copied " + position + " of " + size + " bytes");
            }
            // Releases the source handle before deleting the file. Closing it again in finally has
            // no effect on a channel that is already closed.
            sourceChannel.close();
            source.delete();
        }
        finally
        {
            if (sourceChannel != null)
            {
                sourceChannel.close();
            }
            if (destinationChannel != null)
            {
                destinationChannel.close();
            }
        }
    }
}
