package cz.dorvezo.softphone.app;

import android.os.Bundle;
import android.widget.ImageView;

import cz.dorvezo.gui.softphone.R;

/**
 * The app's avatar screen: shows the photo and takes a new one from the camera or the gallery.
 */
public class AvatarActivity extends AvatarManipActivity {
    private ImageView mPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_activity);
        mPhotoView = findViewById(R.id.avatar_photo);
        findViewById(R.id.avatar_change).setOnClickListener(v -> createAvatarPhoto());
    }

    @Override
    protected void onCreateAvatarSuccess() {
        mPhotoView.setImageBitmap(mPhoto);
    }

    @Override
    protected void onCreateAvatarCancelled() {
        // the old photo stays
    }
}
