package cz.dorvezo.softphone.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    private final Activity mActivity = Robolectric.setupActivity(Activity.class);
    private final MediaView mView = new MediaView(mActivity, null);

    private Drawable load(File file) throws InterruptedException {
        mView.setImageLoader(new ImageLoader(Glide.with(mActivity)));
        mView.updateView(Uri.fromFile(file), false, 0);
        ImageView image = mView.findViewById(R.id.image_view);
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            MediaActivityTest.idle();
            Thread.sleep(10);
        }
        return image.getDrawable();
    }

    @Test
    public void imageIsLoadedDownscaledToTheScreen() throws Exception {
        // a 320 x 470 screen: 960 / 320 = 3, 640 / 320 = 2, so both sides are halved
        File picture = MediaActivityTest.jpeg(new File(mTmp.getRoot(), "big.jpg"), 960, 640);
        BitmapDrawable shown = (BitmapDrawable) load(picture);
        assertEquals(480, shown.getBitmap().getWidth());
        assertEquals(320, shown.getBitmap().getHeight());
    }

    @Test
    public void noLoaderOrUnreadableImageShowsTheErrorIcon() throws Exception {
        File gone = new File(mTmp.getRoot(), "gone.png");
        mView.updateView(Uri.fromFile(gone), false, 0);
        ImageView image = mView.findViewById(R.id.image_view);
        assertEquals(R.drawable.ic_gallery_icon_error, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.setImageDrawable(null);
        assertEquals(R.drawable.ic_gallery_icon_error, shadowOf(load(gone)).getCreatedFromResId());
    }

    @Test
    public void videoPlaysAndPauses() {
        mView.updateView(Uri.parse(new File(mTmp.getRoot(), "clip.mp4").getPath()), false, 0);
        View play = mView.findViewById(R.id.play_view);
        assertTrue(mView.isTypeVideo());
        assertEquals(View.GONE, mView.findViewById(R.id.image_view).getVisibility());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        mView.pausePlayer();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(mView.isPaused());
    }
}
