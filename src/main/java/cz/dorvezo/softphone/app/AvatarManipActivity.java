/*
 * Serves as a base activity for screens where the user picks an avatar from the camera or gallery
 * and keeps it as a bitmap in mPhoto. createAvatarPhoto() shows a two-item chooser, and either
 * choice starts the media activity for a result under REQUEST_CODE_MEDIA. onActivityResult then
 * loads the first returned gallery item's path through Glide. The outcome is reported through
 * onCreateAvatarSuccess or onCreateAvatarCancelled, which subclasses implement.
 */
package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.SpannableString;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.media.MediaActivity;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.util.Util;

public abstract class AvatarManipActivity extends Activity {
    /**
     * Camera and gallery launches share this request code, so their results are handled
     * identically.
     */
    protected static final int REQUEST_CODE_MEDIA = 0;

    protected Bitmap mPhoto;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_MEDIA: {
                // Only a missing intent or RESULT_CANCELED counts as a cancel; any other result
                // code with data goes on to load the photo.
                if (data == null || resultCode == Activity.RESULT_CANCELED) {
                    onCreateAvatarCancelled();
                    return;
                }
                Parcelable[] gallaryData = data.getParcelableArrayExtra("gallery_item_list");
                // Only the first returned item is used, even when the list holds more.
                GalleryItem galleryItem = (GalleryItem) gallaryData[0];
                createAvatarPhoto(galleryItem.getPath());
                break;
            }
        }
    }

    // region Setters
    protected void setPhoto(Bitmap photo) {
        // The previous bitmap is recycled before being replaced, so no holder of the old reference
        // may draw it afterwards.
        if (mPhoto != null) {
            mPhoto.recycle();
            mPhoto = null;
            System.gc();
        }
        mPhoto = photo;
    }
    // endregion

    // region Create avatar
    protected void createAvatarFromGallery() {
        Intent intent = MediaActivity.getGalleryIntent(this, "", true, false, true);
        startActivityForResult(intent, REQUEST_CODE_MEDIA);
    }

    protected void createAvatarFromCamera() {
        Intent intent = MediaActivity.getCameraIntent(this, false, true);
        startActivityForResult(intent, REQUEST_CODE_MEDIA);
    }

    protected void createAvatarPhoto() {
        final String[] titles = {
                getString(R.string.lbl_camera),
                getString(R.string.lbl_gallery),
        };
        SpannableString[] finalTitles = new SpannableString[titles.length];
        for (int i = 0; i < titles.length; i++) {
            // Each title is wrapped by Util.getFontSpannableString before being shown.
            finalTitles[i] = Util.getFontSpannableString(titles[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<SpannableString> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, finalTitles);

        // List positions follow the titles array: 0 opens the camera and 1 opens the gallery.
        builder.setAdapter(adapter, (dialog, position) -> {
            if (position == 0) {
                createAvatarFromCamera();
            } else if (position == 1) {
                createAvatarFromGallery();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void createAvatarPhoto(String path) {
        // DiskCacheStrategy.NONE makes Glide decode the picked file each time instead of reading a
        // disk-cached copy.
        Glide.with(this)
                .asBitmap()
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A copy of the bitmap Glide delivers becomes owned here and is later
                        // recycled by setPhoto; Glide keeps its own and may reuse it.
                        setPhoto(resource.copy(resource.getConfig(), false));
                        onCreateAvatarSuccess();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls this whenever the target is cleared, which can also happen
                        // after onResourceReady, so subclasses may see a cancel after a success.
                        onCreateAvatarCancelled();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        onCreateAvatarCancelled();
                    }
                });
    }
    // endregion

    protected abstract void onCreateAvatarSuccess();

    /**
     * Called when the pick returns no data or is cancelled, and when the Glide load fails or is
     * cleared.
     */
    protected abstract void onCreateAvatarCancelled();
}
