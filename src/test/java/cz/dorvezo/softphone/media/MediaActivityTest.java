package cz.dorvezo.softphone.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import androidx.camera.core.CameraX;

import cz.dorvezo.camera.CameraFragmentTest;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.AvatarActivity;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActivityTest {
    /**
     * The field is static because the provider instances that Robolectric creates cannot reach the
     * test instance; setUp points it at the current temporary folder.
     */
    private static File sDir;

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Documents content://docs/NAME; MediaStore rows of those in sDir. */
    public static class Files extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Media queries pass the file name as the first selection argument, while document
            // queries carry it as the last path segment.
            boolean media = uri.getAuthority().equals("media");
            String name = media ? args[0] : uri.getLastPathSegment();
            File file = new File(sDir, name);
            MatrixCursor c = new MatrixCursor(projection);
            // A document query always returns a row, but a media query returns one only when the
            // file exists, so a missing file shows up as an empty cursor.
            if (!media || file.exists()) {
                // The media values fill the requested projection's columns in order, with the file
                // path second; the document row gives the name and its MIME type.
                c.addRow(media ? new Object[]{7, file.getPath(), "", 0, "Camera"}
                        : new Object[]{name, MediaUtils.getMimeType(file)});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        sDir = mTmp.getRoot();
        Robolectric.setupContentProvider(Files.class, "docs");
        Robolectric.setupContentProvider(Files.class, "media");
        // With all four permissions granted, no flow stops for a permission request unless a test
        // denies one first.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // This polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main
        // looper on each pass so that loads finishing on other threads can post their result.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the work posted during startup, such as launching a picker, happen before
        // the caller looks at the activity.
        idle();
        return activity;
    }

    private static void pick(Activity activity, String... names) {
        // The result is returned for the picker intent the activity actually started, so the
        // activity matches it to its own request.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Intent data = new Intent().setData(Uri.parse("content://docs/" + names[0]));
        if (names.length > 1) {
            // With two names, the ClipData carries both URIs, and the first one is also kept as
            // the intent's data.
            data.setClipData(ClipData.newRawUri("", data.getData()));
            data.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/" + names[1])));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        idle();
    }

    public static File jpeg(File file, int width, int height) {
        FileUtil.savePhoto(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), file);
        return file;
    }

    private static GalleryItem[] items(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcelable[] items = shadowOf(activity).getResultIntent()
                .getParcelableArrayExtra(MediaActivity.RESULT_EXTRA_GALLERY_ITEMS);
        // copyOf turns the Parcelable array into a GalleryItem array so that the callers can use
        // GalleryItem methods.
        return Arrays.copyOf(items, items.length, GalleryItem[].class);
    }

    private static void clickAndIdle(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void cameraPhotoGoesToTheResultPath() {
        CameraFragmentTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraFragmentTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The camera yields a 40 by 30 picture, so a saved width of 40 shows the shot was written
        // without scaling.
        CameraX.setStandInPicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        int shutter = cz.dorvezo.gui.R.id.camera_shutter;
        File shot = new File(mTmp.getRoot(), "shot");
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getCameraIntent(mApp, Uri.fromFile(shot), false, false));
        clickAndIdle(activity, shutter);
        clickAndIdle(activity, R.id.accept);
        GalleryItem[] items = items(activity);
        assertEquals(1, items.length);
        // The activity appends .jpg to the output path it was given.
        assertEquals(40, BitmapFactory.decodeFile(shot.getPath() + ".jpg").getWidth());
        assertEquals(shot.getPath() + ".jpg", items[0].getPath());

        // With this intent, a retake returns to the shutter, and accepting the second shot opens
        // the crop view instead of finishing.
        activity = start(MediaActivity.class, MediaActivity.getCameraIntent(mApp, false, true));
        clickAndIdle(activity, shutter);
        clickAndIdle(activity, R.id.retake);
        clickAndIdle(activity, shutter);
        clickAndIdle(activity, R.id.accept);
        assertTrue(activity.findViewById(R.id.crop_view).isShown());
    }

    @Test
    public void pickedGalleryItemsAndDocuments() throws Exception {
        File a = mTmp.newFile("a.jpg");
        File b = mTmp.newFile("b.mp4");
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getGalleryIntent(mApp, "", false, true, false));
        // The two picked documents resolve through the media query to files in the temporary
        // folder, and they come back in pick order.
        pick(activity, "a.jpg", "b.mp4");
        GalleryItem[] items = items(activity);
        assertEquals(a.getPath(), items[0].getPath());
        assertEquals(b.getPath(), items[1].getPath());

        activity = start(MediaActivity.class, MediaActivity.getDocumentsIntent(mApp, ""));
        pick(activity, "notes.txt");
        // A document that is not found through a media row keeps its content URI as its path.
        assertEquals("content://docs/notes.txt", items(activity)[0].getPath());
    }

    @Test
    public void deniedPermissionOrNothingUsableCancels() {
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent gallery = MediaActivity.getGalleryIntent(mApp, "", true, true, false);
        MediaActivity denied = start(MediaActivity.class, gallery);
        // The hand-made result denies the second of two permissions, which is enough to cancel the
        // activity.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode,
                new String[2], new int[]{0, -1});
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
        // an interrupted request brings no results
        MediaActivity interrupted = start(MediaActivity.class, gallery);
        // Empty result arrays stand for an interrupted request, and the activity just finishes.
        interrupted.onRequestPermissionsResult(shadowOf(interrupted).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        idle();
        assertTrue(interrupted.isFinishing());

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaActivity activity = start(MediaActivity.class, gallery);
        // gone.jpg does not exist, so the media query returns no row and the activity shows the
        // invalid-file toast and cancels.
        pick(activity, "gone.jpg");
        assertEquals(activity.getString(R.string.lbl_not_valid_file), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cropIntentWritesTheResultPath() throws Exception {
        File in = jpeg(mTmp.newFile("in.jpg"), 200, 100);
        File out = new File(mTmp.getRoot(), "out");
        MediaActivity activity = start(MediaActivity.class, MediaActivity.getCropIntent(mApp,
                Uri.fromFile(in), Uri.fromFile(out)));
        // Accepting without moving the crop keeps the whole 200-pixel width in the written file.
        clickAndIdle(activity, R.id.accept);
        assertEquals(out.getPath() + ".jpg", items(activity)[0].getPath());
        assertEquals(200, BitmapFactory.decodeFile(out.getPath() + ".jpg").getWidth());
    }

    @Test
    public void avatarShowsTheZoomedGalleryCrop() throws Exception {
        jpeg(mTmp.newFile("p.jpg"), 200, 100);
        AvatarActivity avatar = start(AvatarActivity.class, null);
        avatar.findViewById(R.id.avatar_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        Intent gallery = shadowOf(avatar).getNextStartedActivity();
        MediaActivity media = start(MediaActivity.class, gallery);
        pick(media, "p.jpg");
        // two fingers spread from 200 to 300 (zoom starts) and 600 pixels: zoom 2
        View view = media.findViewById(R.id.crop_view);
        int[] spans = {200, 300, 600};
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both pointers sit symmetrically about the view's horizontal center, exactly one span
            // apart.
            at[0].x = (view.getWidth() - spans[i]) / 2f;
            at[1].x = at[0].x + spans[i];
            // The first event sets pointer index 1 in the action's pointer-index bits, shifted by
            // 8, to put the second finger down; the later events are moves 10 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : MotionEvent.ACTION_MOVE, 2, new int[]{0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
        }
        clickAndIdle(media, R.id.accept);
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, shadowOf(media).getResultIntent());
        Bitmap shown = ((BitmapDrawable) awaitDrawable(avatar.findViewById(R.id.avatar_photo))).getBitmap();
        // The 200 by 100 picture arrives at the avatar as a square crop.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
        // the same crop once more: Glide may hand out its cached bitmap again
        ImageView photo = avatar.findViewById(R.id.avatar_photo);
        // Clearing the drawable makes awaitDrawable wait for the second load instead of returning
        // the bitmap that is already shown.
        photo.setImageDrawable(null);
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, shadowOf(media).getResultIntent());
        assertFalse(((BitmapDrawable) awaitDrawable(photo)).getBitmap().isRecycled());
    }
}
