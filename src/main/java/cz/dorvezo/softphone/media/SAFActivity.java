/*
 * Lets a subclass activity ask the user to pick documents through the system document picker and
 * receive them as gallery items. openMediaPicker checks read permission, builds an
 * ACTION_OPEN_DOCUMENT intent filtered to the requested MIME families and starts it.
 * onActivityResult collects the returned URIs and passes them to getGalleryItems, which turns them
 * into GalleryItem objects. The outcome reaches the subclass through one of two overridable hooks:
 * onMediaPickerResult with the items, or onMediaPickerDismiss on missing permission, cancel or no
 * usable file.
 */
package cz.dorvezo.softphone.media;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.util.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class SAFActivity extends Activity {

    /**
     * Matched in onActivityResult to tell this picker's result apart from other requests the
     * activity starts.
     */
    private static final int READ_REQUEST_CODE = 42;

    public void openMediaPicker(Set<MediaType> mediaTypes, boolean singleSelection) {
        // Without storage read permission the picker is never opened, and the caller hears back
        // through the dismiss hook instead.
        if (!AndroidUtil.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            onMediaPickerDismiss();
            return;
        }

        List<String> mediaType = new ArrayList<>();
        for (MediaType type : mediaTypes) {
            switch (type) {
                case IMAGE:
                    mediaType.add("image/*");
                    break;
                case VIDEO:
                    mediaType.add("video/*");
                    break;
                case AUDIO:
                    mediaType.add("audio/*");
                    break;
                case TEXT:
                    mediaType.add("text/*");
                    break;
                case APPLICATION:
                    mediaType.add("application/*");
                    break;
            }
        }

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mediaType.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !singleSelection);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check runs before the request code is compared, so a cancelled or empty result for
        // any request code also calls onMediaPickerDismiss.
        if (resultCode != RESULT_OK || data == null) {
            onMediaPickerDismiss();
            return;
        }
        if (requestCode == READ_REQUEST_CODE) {
            List<Uri> uris = new ArrayList<>();
            // A single pick arrives through getData, while a multiple selection arrives as
            // ClipData items.
            if (data.getClipData() == null) {
                // single document picked
                uris.add(data.getData());
            } else {
                // multiple documents picked
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            }

            // The array can hold fewer items than were picked, because getGalleryItems skips URIs
            // it cannot resolve; only when none resolve does the user see a toast and the dismiss
            // hook run.
            List<GalleryItem> galleryItems = getGalleryItems(uris);
            if (!galleryItems.isEmpty()) {
                onMediaPickerResult(galleryItems.toArray(new GalleryItem[0]));
            } else {
                AndroidUtil.toast(true, R.string.lbl_not_valid_file);
                onMediaPickerDismiss();
            }
        }
    }

    public void onMediaPickerResult(GalleryItem[] items) {
        //Just a place holder method, can be overridden by subclasses
    }

    public void onMediaPickerDismiss() {
        //Just a place holder method, can be overridden by subclasses
    }

    /**
     * For each URI, reads the display name and MIME type from the document provider. Images and
     * videos are then looked up in MediaStore by display name to get id, file path, orientation
     * and bucket, and are skipped if no row matches. Other types keep the document URI string as
     * their path, with id 0 and pathIsUri set. An exception affects only the current URI, which is
     * skipped after the message is printed.
     */
    public List<GalleryItem> getGalleryItems(List<Uri> uris) {
        List<GalleryItem> selectedFiles = new ArrayList<>();
        for (Uri uri : uris) {
            Cursor c = null;
            Cursor cMedia = null;
            try {
                c = getContentResolver().query(uri, DOCUMENT_PROVIDER_PROJECTION,
                        null, null, null, null);

                if (c != null && c.moveToFirst()) {
                    String fileName = c.getString(c.getColumnIndex(DOCUMENT_PROVIDER_PROJECTION[0]));
                    String type = c.getString(c.getColumnIndex(DOCUMENT_PROVIDER_PROJECTION[1]));

                    MediaType mediaType = MediaType.fromMimeType(type);
                    // if the media type is IMAGE or VIDEO, query the MediaStore for more details
                    if (mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO) {
                        // The first MediaStore row whose display name equals the picked document's
                        // name is used.
                        cMedia = getContentResolver().query(MediaStore.Files.getContentUri("external"), GALLERY_ITEM_PROJECTION,
                                DOCUMENT_PROVIDER_SELECTION, new String[]{fileName}, null);
                        if (cMedia != null && cMedia.moveToFirst()) {
                            long mediaId = cMedia.getLong(cMedia.getColumnIndex(GALLERY_ITEM_PROJECTION[0]));
                            String path = cMedia.getString(cMedia.getColumnIndex(GALLERY_ITEM_PROJECTION[1]));
                            // Columns are read by their position in GALLERY_ITEM_PROJECTION; index
                            // 2, the MediaStore MIME type, is not read, and the document
                            // provider's type is used instead.
                            int orientation = cMedia.getInt(cMedia.getColumnIndex(GALLERY_ITEM_PROJECTION[3]));
                            String bucket = cMedia.getString(cMedia.getColumnIndex(GALLERY_ITEM_PROJECTION[4]));
                            GalleryItem item = new GalleryItem(bucket, path, mediaId,
                                    MediaType.fromMimeType(type), type);
                            item.setOrientation(orientation);
                            selectedFiles.add(item);
                        }
                    } else {
                        // if not, keep the document URI and mark that the path is a URI path
                        GalleryItem item = new GalleryItem(null, uri.toString(), 0,
                                MediaType.fromMimeType(type), type);
                        item.setPathIsUri(true);
                        selectedFiles.add(item);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            } finally {//don't forget to close the cursors
                // Both cursors are closed here whether or not a query or read threw.
                if (c != null) {
                    c.close();
                }
                if (cMedia != null) {
                    cMedia.close();
                }
            }
        }

        return selectedFiles;
    }

    /**
     * getGalleryItems reads these columns by position (0, 1, 3, 4), so reordering the array
     * changes what it reads.
     */
    @SuppressLint("InlinedApi")
    public static final String[] GALLERY_ITEM_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * Matches MediaStore rows whose display name equals the single bound argument, the picked
     * document's name.
     */
    public static final String DOCUMENT_PROVIDER_SELECTION = OpenableColumns.DISPLAY_NAME + "=?";
    /**
     * Display name must stay at index 0 and MIME type at index 1, since getGalleryItems reads them
     * by position.
     */
    public static final String[] DOCUMENT_PROVIDER_PROJECTION =
            new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE};
}
