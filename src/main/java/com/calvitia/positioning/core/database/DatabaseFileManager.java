/*
 * Static file helpers for the database code: writing, reading and deleting files, clearing files
 * whose names start with a header, and creating a file under a fresh random 16-character name.
 * Failures go to ErrorHelper.getError and come back as null or empty results, not exceptions.
 */
package com.calvitia.positioning.core.database;

import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseFileManager
{
    private static DatabaseFileManager instance;

    public static synchronized DatabaseFileManager getInstance()
    {
        if (instance == null)
        {
            instance = new DatabaseFileManager();
        }

        return instance;
    }

    private DatabaseFileManager()
    {
    }

    /**
     * Deletes the files in the target's parent directory whose names start with fileTitle before
     * writing, including the target itself if its name matches. A filename with no directory part
     * skips this cleanup.
     */
    public static void writeToFileAndCleanOldVersionFiles(String filename, byte[] data, String fileTitle)
    {
        File file;

        //  remove old version files
        String filesDir = new File(filename).getParent();

        if (filesDir != null)
        {
            cleanFilesWithHeader(filesDir, fileTitle);
        }

        //  write new version file
        file = new File(filename);

        try (OutputStream streamWriter = new FileOutputStream(file))
        {
            streamWriter.write(data);
        }
        catch (Exception e)
        {
            ErrorHelper.getError(e);
        }
    }

    public static void writeToFile(String filename, byte[] data)
    {
        File file = new File(filename);

        try (OutputStream streamWriter = new FileOutputStream(file))
        {
            streamWriter.write(data);
        }
        catch (Exception e)
        {
            ErrorHelper.getError(e);
        }
    }


    /**
     * A missing file has length 0, and the stream then throws FileNotFoundException, so the result
     * is null rather than an empty array.
     */
    public static byte[] readFile(String filename)
    {
        //  initializations
        byte[] buffer = null;
        File file = new File(filename);

        try
        {
            buffer = new byte[(int)file.length()];

            try (InputStream in = new FileInputStream(file))
            {
                in.read(buffer);
            }
        }
        catch (Exception e)
        {
            ErrorHelper.getError(e);
            buffer = null;
        }

        return buffer;
    }

    /**
     * The empty header matches every file, since any name starts with the empty string.
     */
    public static void cleanDir(String databaseDir)
    {
        File directory = new File(databaseDir);
        // File.delete removes a directory only when it is empty, so its files go first; mkdir
        // recreates it.
        cleanFilesWithHeader(databaseDir, "");
        directory.delete();
        directory.mkdir();
    }

    public static void cleanFilesWithHeader(String tempFilesDir, String header)
    {
        File directory = new File(tempFilesDir);
        File[] files = directory.listFiles();

        if (files != null)
        {
            for (File file : files)
            {
                if (file.getName().startsWith(header))
                {
                    file.delete();
                }
            }
        }
    }


    static String createUniqueFile(String tempFilesDir, byte[] data, String prefix)
    {
        String filename, tempFilePath;
        String uuid = randomString(16);
        // The directory is joined without a separator, so it must end with one. For example,
        // "cache/" and prefix "img_" give "cache/img_" plus 16 random characters.
        tempFilePath = tempFilesDir + prefix + uuid;
        File tempFile = new File(tempFilePath);

        // Draws new names until one does not exist yet.
        while (tempFile.exists())
        {
            uuid = randomString(16);
            tempFilePath = tempFilesDir + prefix + uuid;
            tempFile = new File(tempFilePath);
        }

        filename = tempFilePath;

        try (OutputStream streamWriter = new FileOutputStream(tempFile))
        {
            streamWriter.write(data);
        }
        catch (Exception e)
        {
            ErrorHelper.getError(e);
            // An empty path tells the caller the write failed.
            filename = "";
        }

        return filename;
    }

    private static String randomString(int len)
    {
        final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        while (len-- != 0)
        {
            // Math.random() lies in [0,1), so the index runs from 0 to 35 across the 36 symbols.
            sb.append(SYMBOLS.charAt((int)(Math.random() * SYMBOLS.length())));
        }
        return sb.toString();
    }

}
