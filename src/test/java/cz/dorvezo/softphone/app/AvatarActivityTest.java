package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.media.MediaActivity;
import cz.dorvezo.softphone.media.MediaActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void galleryPictureIsCroppedAndShown() throws Exception {
        MediaActivityTest.grantStorage();
        new MediaActivityTest().setUp();
        File picture = MediaActivityTest.jpeg(new File(mTmp.getRoot(), "p.jpg"), 200, 100);
        MediaActivityTest.FILES.put("p.jpg", new String[]{"image/jpeg", picture.getPath()});

        AvatarActivity avatar = MediaActivityTest.start(AvatarActivity.class, null);
        avatar.findViewById(R.id.avatar_change).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);

        Intent gallery = shadowOf(avatar).getNextStartedActivity();
        MediaActivity media = MediaActivityTest.start(MediaActivity.class, gallery);
        MediaActivityTest.pick(media, "p.jpg");
        media.findViewById(R.id.accept).performClick();
        shadowOf(avatar).receiveResult(gallery, MediaActivity.RESULT_OK, shadowOf(media).getResultIntent());

        ImageView photo = avatar.findViewById(R.id.avatar_photo);
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            MediaActivityTest.idle();
            Thread.sleep(10);
        }
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }
}
