/*
 * Drives MediaView under Robolectric with native graphics, for both images and video. For images
 * it loads through an ImageLoader backed by Glide and checks the drawable that reaches the view's
 * image_view. For video it checks the play button against the player calls. The load helper clears
 * the image, installs a fresh loader, calls updateView with a file uri and returns what
 * MediaActivityTest.awaitDrawable yields for the image view.
 */
package cz.dorvezo.softphone.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.softphone.media.MediaActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * view and image view.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);
    private final MediaView mView = new MediaView(mActivity, null);
    private final ImageView mImage = mView.findViewById(R.id.image_view);

    private Drawable load(File file) throws InterruptedException {
        // Cleared first, so the second load in a test does not start from the drawable the first
        // one left behind.
        mImage.setImageDrawable(null);
        mView.setImageLoader(new ImageLoader(Glide.with(mActivity)));
        mView.updateView(Uri.fromFile(file), false, 0);
        return MediaActivityTest.awaitDrawable(mImage);
    }

    @Test
    public void imageLoadsDownscaledOrShowsError() throws Exception {
        // a 320 x 470 screen: 1920 / 320 = 6, 960 / 470 = 2, so both sides are halved
        Bitmap shown = ((BitmapDrawable) load(MediaActivityTest.jpeg(mTmp.newFile("big.jpg"), 1920, 960))).getBitmap();
        assertEquals(960, shown.getWidth());
        assertEquals(480, shown.getHeight());

        // This file is never created, so the load fails.
        File gone = new File(mTmp.getRoot(), "gone.png");
        // A failed load shows the error icon; the Robolectric shadow records which resource id the
        // drawable was made from.
        assertEquals(R.drawable.ic_gallery_icon_error, shadowOf(load(gone)).getCreatedFromResId());
    }

    @Test
    public void videoPlaysAndPauses() {
        // An mp4 uri shows the video container, with the play button visible before playback
        // starts.
        mView.updateView(Uri.parse("clip.mp4"), false, 0);
        View play = mView.findViewById(R.id.play_view);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        // Clicking play hides the button, and pausePlayer brings it back.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        mView.pausePlayer();
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
