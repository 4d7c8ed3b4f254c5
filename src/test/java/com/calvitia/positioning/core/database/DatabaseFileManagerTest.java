/*
 * Tests DatabaseFileManager's static file helpers on fresh directories under the app's files
 * directory. One helper writes a versioned file and deletes the older versions sharing its item
 * prefix; another reads files back, giving null for a missing one. Others create uniquely named
 * files with a given prefix and empty a directory while keeping it.
 */
package com.calvitia.positioning.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFileManagerTest {

    @Test
    public void aNewVersionFileReplacesOnlyTheOlderVersionsOfItsItem() {
        String dir = directory("items");
        DatabaseFileManager.writeToFile(dir + "1_400_1", utf8("old"));
        DatabaseFileManager.writeToFile(dir + "1_200_1", utf8("other item"));

        // The prefix "1_400" matches 1_400_1, which is deleted, but not 1_200_1, which is kept.
        DatabaseFileManager.writeToFileAndCleanOldVersionFiles(dir + "1_400_2", utf8("new"), "1_400");

        assertEquals(List.of("1_200_1", "1_400_2"), names(dir));
        assertArrayEquals(utf8("new"), DatabaseFileManager.readFile(dir + "1_400_2"));
        // Reading a file that no longer exists gives null.
        assertNull(DatabaseFileManager.readFile(dir + "1_400_1"));
    }

    @Test
    public void uniqueFilesGetFreshNamesAndCleanDirEmptiesButKeepsTheDirectory() {
        String dir = directory("unsent");

        // Same content and same prefix twice still yields two distinct files; the return value is
        // a path, whose last part starts with the prefix.
        String first = DatabaseFileManager.createUniqueFile(dir, utf8("a"), "500_");
        String second = DatabaseFileManager.createUniqueFile(dir, utf8("a"), "500_");
        assertNotEquals(first, second);
        assertTrue(new File(first).getName().startsWith("500_"));
        assertEquals(2, names(dir).size());
        // A file that cannot be written gives no name.
        assertEquals("", DatabaseFileManager.createUniqueFile(dir + "missing/", utf8("a"), "500_"));

        DatabaseFileManager.cleanDir(dir);
        // cleanDir removes the contents but leaves the directory itself.
        assertTrue(new File(dir).isDirectory());
        assertEquals(List.of(), names(dir));
    }

    /**
     * mkdirs must succeed, so each call makes a new directory. The returned path ends in a
     * separator so that file names can be appended to it directly.
     */
    private static String directory(String name) {
        File dir = new File(SdkHost.app().getFilesDir(), name);
        assertTrue(dir.mkdirs());
        return dir.getPath() + File.separator;
    }

    private static List<String> names(String dir) {
        String[] names = new File(dir).list();
        // Sorted, since File.list gives no fixed order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
