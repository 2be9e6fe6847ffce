package cz.dorvezo.softphone.media;

import android.os.Environment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.util.FileUtil;
import cz.dorvezo.util.MediaType;

import java.io.File;

/**
 * Helpers for resolving the target files of captured media.
 */
public class TargetPathUtil {
    private TargetPathUtil() {
    }

    /**
     * Returns a file for targetPath. An existing directory gets a generated name; otherwise ".jpg"
     * for IMAGE and ".mp4" for any other type is appended. For example, "/x/pic" becomes
     * "/x/pic.jpg".
     */
    public static File getTargetFileFromPath(String targetPath, MediaType mediaType) {
        String extension;
        if (mediaType == MediaType.IMAGE) {
            extension = ".jpg";
        } else {
            extension = ".mp4";
        }

        File dir = new File(targetPath);
        if (dir.isDirectory()) {
            // Target is a directory
            String fileName = MediaUtils.generateFileName(mediaType);
            return new File(targetPath, fileName);
        }
        // An existing non-directory path still gets the extension appended, so the existing file
        // is not the one written.
        if (dir.exists()) {
            // Target is a file with no extension
            return new File(targetPath + extension);
        }
        File parent = dir.getParentFile();
        if (parent != null && parent.isDirectory()) {
            // Target does not exist, but the parent does, so we can try to write to this target.
            return new File(targetPath + extension);
        } else {
            // E.g. targetPath=/foo/bar/pfm, but the bar doesn't exist, so we can't save to /foo/bar/pfm.jpg.
            throw new RuntimeException("Trying to save to a non-existent location!");
        }
    }

    /**
     * Builds a path under external storage, in DCIM, then a folder named after the app, then a
     * generated file name.
     */
    public static File getDefaultCameraTargetFile(MediaType mediaType) {
        String file = MediaUtils.generateFileName(mediaType);
        return FileUtil.getFileAt(
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                Environment.DIRECTORY_DCIM,
                AndroidUtil.getString(R.string.app_name),
                file
        );
    }
}
