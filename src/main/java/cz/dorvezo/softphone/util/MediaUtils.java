package cz.dorvezo.softphone.util;

import android.text.format.DateFormat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.util.MediaType;

import java.util.Date;

/**
 * Helpers for media files.
 */
public class MediaUtils {
    /**
     * @return a file name with the current time, ".jpg" for an image and ".mp4" for anything else
     */
    public static String generateFileName(MediaType mediaType) {
        CharSequence time = DateFormat.format("yyyyMMdd_HHmmss", new Date());
        if (mediaType == MediaType.IMAGE) {
            return AndroidUtil.getString(R.string.captured_image_name, time) + ".jpg";
        }
        return AndroidUtil.getString(R.string.captured_video_name, time) + ".mp4";
    }
}
