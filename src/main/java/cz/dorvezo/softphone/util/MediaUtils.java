package cz.dorvezo.softphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.util.MediaType;

import java.io.File;
import java.util.Date;
import java.util.Locale;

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

    /**
     * @return the picture of a file Uri, or null when it can't be decoded
     */
    public static Bitmap getBitmap(Uri fileUri) {
        return BitmapFactory.decodeFile(fileUri.getPath());
    }

    /**
     * @return the mime type for the file's extension, "" when it is unknown
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "" : mimeType;
    }
}
