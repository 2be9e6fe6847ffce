package cz.dorvezo.softphone.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;

import androidx.camera.core.CameraX;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.message.data.GalleryItem;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActivityTest {
    /** Display name to {mime type, file path}; a null path is a document outside MediaStore. */
    public static final Map<String, String[]> FILES = new HashMap<>();

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Answers the document query (content://docs/NAME) and the MediaStore query by name. */
    public static class Files extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean media = uri.getAuthority().equals("media");
            String name = media ? args[0] : uri.getLastPathSegment();
            String[] file = FILES.get(name);
            if (file != null && (!media || file[1] != null)) {
                c.addRow(media ? new Object[]{7, file[1], file[0], 0, "Camera"} : new Object[]{name, file[0]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        FILES.clear();
        Robolectric.setupContentProvider(Files.class, "docs");
        Robolectric.setupContentProvider(Files.class, "media");
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Answers the document picker that the activity opened with the given documents. */
    public static void pick(Activity activity, String... names) {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent data = new Intent().setData(Uri.parse("content://docs/" + names[0]));
        if (names.length > 1) {
            data.setClipData(ClipData.newRawUri("", data.getData()));
            for (int i = 1; i < names.length; i++) {
                data.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/" + names[i])));
            }
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        idle();
    }

    public static File jpeg(File file, int width, int height) {
        FileUtil.savePhoto(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), file);
        return file;
    }

    public static GalleryItem[] items(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Parcelable[] items = shadowOf(activity).getResultIntent()
                .getParcelableArrayExtra(MediaActivity.RESULT_EXTRA_GALLERY_ITEMS);
        GalleryItem[] result = new GalleryItem[items.length];
        System.arraycopy(items, 0, result, 0, items.length);
        return result;
    }

    private MediaActivity shoot(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        grantStorage();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        CameraX.setStandInPicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        MediaActivity activity = start(MediaActivity.class, intent);
        activity.findViewById(cz.dorvezo.gui.R.id.camera_shutter).performClick();
        idle();
        return activity;
    }

    @Test
    public void cameraPhotoGoesToTheResultPath() {
        File shot = new File(mTmp.getRoot(), "shot");
        MediaActivity activity = shoot(MediaActivity.getCameraIntent(RuntimeEnvironment.getApplication(),
                Uri.fromFile(shot), false, false));
        activity.findViewById(R.id.accept).performClick();
        GalleryItem[] items = items(activity);
        assertEquals(1, items.length);
        assertEquals(shot.getPath() + ".jpg", items[0].getPath());
        assertEquals(40, BitmapFactory.decodeFile(items[0].getPath()).getWidth());
    }

    @Test
    public void cameraRetakesAndCropsAfter() {
        MediaActivity activity = shoot(MediaActivity.getCameraIntent(RuntimeEnvironment.getApplication(), false, true));
        activity.findViewById(R.id.retake).performClick();
        idle();
        activity.findViewById(cz.dorvezo.gui.R.id.camera_shutter).performClick();
        idle();
        activity.findViewById(R.id.accept).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.crop_view).isShown());
        activity.findViewById(R.id.discard).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void galleryPickReturnsMediaStoreItems() {
        grantStorage();
        FILES.put("a.jpg", new String[]{"image/jpeg", "/sdcard/DCIM/a.jpg"});
        FILES.put("b.mp4", new String[]{"video/mp4", "/sdcard/DCIM/b.mp4"});
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getGalleryIntent(RuntimeEnvironment.getApplication(), "", false, true, false));
        pick(activity, "a.jpg", "b.mp4");
        GalleryItem[] items = items(activity);
        assertEquals(2, items.length);
        assertEquals("/sdcard/DCIM/a.jpg", items[0].getPath());
        assertEquals("/sdcard/DCIM/b.mp4", items[1].getPath());
    }

    @Test
    public void documentKeepsItsUri() {
        grantStorage();
        FILES.put("notes.txt", new String[]{"text/plain", null});
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getDocumentsIntent(RuntimeEnvironment.getApplication(), ""));
        pick(activity, "notes.txt");
        GalleryItem[] items = items(activity);
        assertEquals(1, items.length);
        assertEquals("content://docs/notes.txt", items[0].getPath());
    }

    @Test
    public void noUsableItemToastsAndCancels() {
        grantStorage();
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getGalleryIntent(RuntimeEnvironment.getApplication(), "", true, true, false));
        pick(activity, "gone.jpg");
        assertEquals(activity.getString(R.string.lbl_not_valid_file), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionCancels() {
        MediaActivity activity = start(MediaActivity.class,
                MediaActivity.getGalleryIntent(RuntimeEnvironment.getApplication(), "", true, true, false));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[asked.length]);
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropWritesTheZoomedPart() throws Exception {
        grantStorage();
        File in = jpeg(mTmp.newFile("in.jpg"), 200, 100);
        File out = new File(mTmp.getRoot(), "out");
        MediaActivity activity = start(MediaActivity.class, MediaActivity.getCropIntent(
                RuntimeEnvironment.getApplication(), Uri.fromFile(in), Uri.fromFile(out)));
        pinch(activity.findViewById(R.id.crop_view), 200, 300, 600);
        activity.findViewById(R.id.accept).performClick();
        GalleryItem[] items = items(activity);
        assertEquals(out.getPath() + ".jpg", items[0].getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(items[0].getPath(), size);
        assertEquals(100, size.outWidth);
        assertEquals(100, size.outHeight);
    }

    /** Two fingers around the view's centre, spread from the first span to each further one. */
    public static void pinch(android.view.View view, int... spans) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - spans[0] / 2f, cy, 0));
        for (int i = 0; i < spans.length; i++) {
            view.dispatchTouchEvent(twoFingers(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : MotionEvent.ACTION_MOVE, i * 10, cx, cy, spans[i]));
        }
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 50, cx, cy,
                spans[spans.length - 1]));
    }

    private static MotionEvent twoFingers(int action, long time, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span : span) / 2;
            coords[i].y = cy;
        }
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
