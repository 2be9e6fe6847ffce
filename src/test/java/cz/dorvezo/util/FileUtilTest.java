/*
 * Checks FileUtil on a temporary folder. It covers copying into nested folders that do not exist
 * yet and readFile returning the text with a newline after every line. It also checks that
 * readFile gives null for a file that is missing.
 */
package cz.dorvezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void copyCreatesMissingFoldersAndReadFileReadsLines() throws IOException {
        File from = mTmp.newFile("a.txt");
        try (FileOutputStream out = new FileOutputStream(from)) {
            out.write("one\ntwo".getBytes());
        }
        // The folders x and y are not created here, so the copy below must create them.
        File to = FileUtil.getFileAt(mTmp.getRoot().getPath(), "x", "y", "b.txt");

        assertTrue(FileUtil.copy(from, to));
        // The source has no trailing newline, yet the result ends with one after "two".
        assertEquals("one\ntwo\n", FileUtil.readFile(to));
    }

    @Test
    public void readFileOfMissingFileIsNull() {
        assertNull(FileUtil.readFile(new File(mTmp.getRoot(), "missing")));
    }
}
