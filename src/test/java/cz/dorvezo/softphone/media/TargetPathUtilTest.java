/*
 * Tests TargetPathUtil.getTargetFileFromPath on a fresh temporary folder for each test. A folder
 * path gets a generated file name inside it, and a file path, whether or not the file exists, gets
 * the media type's extension appended. A path whose parent folder is missing throws.
 */
package cz.dorvezo.softphone.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cz.dorvezo.util.MediaType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TargetPathUtilTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void folderGetsGeneratedName() {
        File file = TargetPathUtil.getTargetFileFromPath(mTmp.getRoot().getPath(), MediaType.IMAGE);
        assertEquals(mTmp.getRoot(), file.getParentFile());
        // The name is also the assertion message, so a failure shows it; the pattern is IMG_,
        // eight digits, an underscore, six digits and .jpg.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void fileGetsExtension() throws IOException {
        File existing = mTmp.newFile("pic");
        assertEquals(existing.getPath() + ".jpg",
                TargetPathUtil.getTargetFileFromPath(existing.getPath(), MediaType.IMAGE).getPath());
        // Nothing is created at this path, so here the extension is added to a file that does not
        // exist yet.
        String newPath = new File(mTmp.getRoot(), "clip").getPath();
        assertEquals(newPath + ".mp4", TargetPathUtil.getTargetFileFromPath(newPath, MediaType.VIDEO).getPath());
    }

    @Test
    public void missingParentThrows() {
        // The folder named no is never created, so the parent of the target is missing.
        String path = new File(mTmp.getRoot(), "no/pic").getPath();
        assertThrows(RuntimeException.class, () -> TargetPathUtil.getTargetFileFromPath(path, MediaType.IMAGE));
    }
}
