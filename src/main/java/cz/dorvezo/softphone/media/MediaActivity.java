/*
 * Runs one media flow per launch (document picking, gallery picking, camera capture or cropping),
 * chosen by the EXTRA_MEDIA_SOURCE_TYPE extra that the static get*Intent builders set. onCreate
 * first shows PermissionsFragment with the groups requestPermission picked for that type. When the
 * permissions are granted, onPermissionResult runs the stored listener, which opens the picker or
 * the camera or crop fragment. Fragments share one container through requestFragment, and
 * callbacks either move to another fragment (capture to result, pick to crop) or finish with a
 * GalleryItem array or RESULT_CANCELED.
 */
package cz.dorvezo.softphone.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.dorvezo.ali.Log;
import cz.dorvezo.camera.CameraFragment;
import cz.dorvezo.camera.CameraXController;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.media.camera.CameraResultFragment;
import cz.dorvezo.softphone.media.crop.CropFragment;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.util.MediaType;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * MediaActivity is a SAFActivity which is used for multiple media purposes such as:
 * - capture image from camera
 * - capture video from camera
 * - pick a document from file system
 * - pick image/video from gallery
 * - crop picked image
 */

public class MediaActivity extends SAFActivity implements
		CameraFragment.CameraFragmentInterface,
		PermissionsFragment.PermissionFragmentInterface, MediaProviderInterface
{
	@Retention(RetentionPolicy.SOURCE)
	public @interface MeadiaType {}

	/**
	 * Values read from EXTRA_MEDIA_SOURCE_TYPE; -1 is reserved as the default for a missing extra.
	 */
	public static final  int    TYPE_DOCUMENT      = 0;
	public static final  int    TYPE_GALLERY       = 1;
	public static final  int    TYPE_CAMERA        = 2;
	public static final  int    TYPE_CROP          = 3;
	private static final int    WINDOW_HIDE_UI_FLAGS = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
			WindowManager.LayoutParams.FLAG_FULLSCREEN;
	private static final Log    LOG            = new Log(MediaActivity.class);
	public static final  String EXTRA_TITLE                = "_title";
	public static final  String EXTRA_MEDIA_SOURCE_TYPE    = "_media_source_type";
	public static final  String EXTRA_ENABLE_VIDEO         = "_enable_video";
	public static final  String EXTRA_SINGLE_IMAGE         = "_single_image";
	public static final  String EXTRA_CROP_AFTER           = "_crop_after";
	public static final  String EXTRA_IMAGE_PATH           = "_image_path";
	public static final  String EXTRA_RESULT_PATH          = "_result_path";
	public static final  String RESULT_EXTRA_GALLERY_ITEMS = "gallery_item_list";
	private              int    mMediaType;
	private FrameLayout mContainer;
	/**
	 * Stored by requestPermission and run by onPermissionResult only after permission is granted.
	 */
	private OnPermissionListener mPermissionListener;
	/**
	 * Handed to PermissionsFragment through requestPermissions(); null until requestPermission has
	 * run.
	 */
	private int[]                mPermissionGroups;
	/**
	 * Set by hideSystemBars so that onWindowFocusChanged re-applies the hidden-bar flags each time
	 * focus changes, until restoreSystemBars clears it.
	 */
	private boolean              uiHidden         = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_activity);
		mContainer = findViewById(R.id.fragment_container);
		// A missing type cancels the activity before any permission request is made.
		mMediaType = getIntent().getIntExtra(EXTRA_MEDIA_SOURCE_TYPE, -1);
		// Video defaults to on and single selection to off when the caller omits these extras.
		boolean enableVideo = getIntent().getBooleanExtra(EXTRA_ENABLE_VIDEO, true);
		boolean singleImage = getIntent().getBooleanExtra(EXTRA_SINGLE_IMAGE, false);

		if (mMediaType == -1)
		{
			cancelActivity();
			LOG.error("Media Type was not set to MediaActivity");
			return;
		}

		// The lambda runs only after every requested permission is granted, and it uses the
		// enableVideo and singleImage read in this onCreate call.
		requestPermission((granted, groups) -> {
			switch (mMediaType)
			{
			case TYPE_DOCUMENT:
				// Documents allow text, application and audio types and pass true where the
				// gallery case passes singleImage.
				Set<MediaType> multiMediaTypes = new HashSet<>();
				multiMediaTypes.add(MediaType.TEXT);
				multiMediaTypes.add(MediaType.APPLICATION);
				multiMediaTypes.add(MediaType.AUDIO);
				openMediaPicker(multiMediaTypes, true);
				break;

			case TYPE_GALLERY:
				Set<MediaType> mediaTypes = new HashSet<>();
				mediaTypes.add(MediaType.IMAGE);
				if (enableVideo)
				{
					mediaTypes.add(MediaType.VIDEO);
				}
				openMediaPicker(mediaTypes, singleImage);
				break;

			case TYPE_CAMERA:
				requestFragment(CameraFragment.class, null);
				break;

			// EXTRA_IMAGE_PATH holds the path that getCropIntent took from the input Uri.
			case TYPE_CROP:
				onCropRequested(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
				break;
			}
		});
	}

	@Override
	protected void onStart()
	{
		try
		{
			super.onStart();
		}
		catch (SecurityException e)
		{
			//Thrown if this Activity can no longer read the URIs which were in the intent extras.
			//Clear the back stack and restart the Activity to rebuild its state.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			recreate();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// no fragment is left after going back, so close the activity
		if (mContainer.getChildCount() == 0)
		{
			cancelActivity();
		}
	}

	@Override
	public int[] requestPermissions()
	{
		return mPermissionGroups;
	}

	@Override
	public void onPermissionResult(boolean granted, int[] permissionGroups)
	{
		// The permission fragment is removed and the whole back stack is popped before either
		// outcome is acted on.
		removeFragment(PermissionsFragment.class, true);
		if (!granted)
		{
			cancelActivity();
			LOG.error("missing permissions in MediaActivity");
			return;
		}
		if (mPermissionListener != null)
		{
			mPermissionListener.onPermission(granted, permissionGroups);
		}
	}

	public interface OnPermissionListener
	{
		void onPermission(boolean granted, int[] permissionGroups);
	}

	/**
	 * Fragments are tagged with their class name, so the manager holds at most one per class
	 * through this method; an existing one is reused and gets the new arguments when they are
	 * non-empty.
	 */
	private void requestFragment(Class<? extends Fragment> fragment, Bundle args)
	{
		String fragmentTag = fragment.getName();

		Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

		Fragment requestedFragment;
		if (oldFragment != null)
		{
			requestedFragment = oldFragment;
		}
		else
		{
			try
			{
				// newInstance needs a public no-argument constructor; on failure the request is
				// logged and dropped, leaving the container unchanged.
				requestedFragment = fragment.newInstance();
			}
			catch (IllegalAccessException | InstantiationException e)
			{
				LOG.error("wrong fragment requested");
				e.printStackTrace();
				return;
			}
		}

		if (args != null && !args.isEmpty())
		{
			requestedFragment.setArguments(args);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(mContainer.getId(), requestedFragment, fragmentTag);

		// only newly created fragments, except the permission one, go to the back stack
		if (oldFragment == null && !(requestedFragment instanceof PermissionsFragment))
				transaction.addToBackStack(requestedFragment.getTag());

		// commit() only schedules the transaction, so the fragment is not yet attached when this
		// method returns.
		transaction.commit();
	}

	/**
	 * Removes the first managed fragment whose class matches exactly; subclasses do not match.
	 * With pop, every back stack entry is popped, not just one. Nothing happens if no fragment
	 * matches.
	 */
	private void removeFragment(Class<? extends Fragment> fragment, boolean pop)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		for (Fragment f : getSupportFragmentManager().getFragments())
		{
			if (f.getClass().equals(fragment))
			{
				transaction.remove(f).commit();

				if (pop)
				{
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				break;
			}
		}
	}

	/**
	 * Documents only read storage, gallery and crop read and write it, and camera also asks for
	 * camera and microphone. The listener and groups are stored before PermissionsFragment is
	 * requested because that fragment reads the groups back from this activity.
	 */
	private void requestPermission(OnPermissionListener listener)
	{
		mPermissionListener = listener;
		switch (mMediaType)
		{
		case TYPE_DOCUMENT:
			mPermissionGroups = new int[]{ PermissionsFragment.STORAGE_READ };
			break;

		case TYPE_GALLERY:
		case TYPE_CROP:
			mPermissionGroups = new int[]{ PermissionsFragment.STORAGE };
			break;

		case TYPE_CAMERA:
			mPermissionGroups = new int[]{ PermissionsFragment.CAMERA, PermissionsFragment.STORAGE };
			break;
		}
		requestFragment(PermissionsFragment.class, null);
	}

	public void cancelActivity() {
		// Pops every back stack entry, then finishes with RESULT_CANCELED and no data.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		finishWithResult(Activity.RESULT_CANCELED, null);
	}

	/**
	 * A single item is still wrapped in a one-element array, so callers always read
	 * RESULT_EXTRA_GALLERY_ITEMS as a GalleryItem array.
	 */
	public void finishWithResult(GalleryItem result) {
		Intent data = new Intent();
		data.putExtra(RESULT_EXTRA_GALLERY_ITEMS, new GalleryItem[]{ result });
		finishWithResult(Activity.RESULT_OK, data);
	}

	public void finishWithResult(GalleryItem[] result) {
		Intent data = new Intent();
		data.putExtra(RESULT_EXTRA_GALLERY_ITEMS, result);
		finishWithResult(Activity.RESULT_OK, data);
	}

	private void finishWithResult(int resultCode, Intent data)
	{
		setResult(resultCode, data);
		finish();
	}

	public static Intent getCameraIntent(Context context, boolean enableVideo, boolean cropAfter)
	{
		Intent i = new Intent(context, MediaActivity.class);
		i.putExtra(MediaActivity.EXTRA_MEDIA_SOURCE_TYPE, MediaActivity.TYPE_CAMERA);
		i.putExtra(MediaActivity.EXTRA_ENABLE_VIDEO, enableVideo);
		i.putExtra(MediaActivity.EXTRA_CROP_AFTER, cropAfter);
		return i;
	}

	/**
	 * The result extra holds the path string taken from Uri.getPath(), as getCropIntent stores it.
	 */
	public static Intent getCameraIntent(Context context, Uri result, boolean enableVideo, boolean cropAfter)
	{
		Intent i = getCameraIntent(context, enableVideo, cropAfter);
		i.putExtra(MediaActivity.EXTRA_RESULT_PATH, result.getPath());
		return i;
	}

	public static Intent getDocumentsIntent(Context context, String title)
	{
		Intent i = new Intent(context, MediaActivity.class);
		i.putExtra(MediaActivity.EXTRA_MEDIA_SOURCE_TYPE, MediaActivity.TYPE_DOCUMENT);
		i.putExtra(EXTRA_TITLE, title);
		return i;
	}

	public static Intent getGalleryIntent(Context context, String title, boolean singleImage, boolean enableVideo, boolean cropAfter)
	{
		Intent i = new Intent(context, MediaActivity.class);
		i.putExtra(MediaActivity.EXTRA_MEDIA_SOURCE_TYPE, TYPE_GALLERY);
		i.putExtra(MediaActivity.EXTRA_ENABLE_VIDEO, enableVideo);
		i.putExtra(MediaActivity.EXTRA_SINGLE_IMAGE, singleImage);
		i.putExtra(MediaActivity.EXTRA_CROP_AFTER, cropAfter);
		i.putExtra(EXTRA_TITLE, title);
		return i;
	}

	public static Intent getCropIntent(Context context, Uri input, Uri result)
	{
		Intent i = new Intent(context, MediaActivity.class);
		i.putExtra(MediaActivity.EXTRA_MEDIA_SOURCE_TYPE, TYPE_CROP);
		i.putExtra(EXTRA_IMAGE_PATH, input.getPath());
		i.putExtra(EXTRA_RESULT_PATH, result.getPath());
		return i;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (uiHidden) hideSystemBars();
	}

	@Override
	public void hideSystemBars()
	{
		getWindow().addFlags(WINDOW_HIDE_UI_FLAGS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		uiHidden = true;
	}

	@Override
	public void restoreSystemBars()
	{
		getWindow().clearFlags(WINDOW_HIDE_UI_FLAGS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		uiHidden = false;
	}

	@Override
	public boolean shouldShowCapturingUi()
	{
		return true;
	}

	@Override
	public int getCameraUseCase()
	{
		return CameraXController.USE_CASE_PREVIEW | CameraXController.USE_CASE_IMAGE_CAPTURE;
	}

	@Override
	public int getFlashUiModeSetting()
	{
		return CameraXController.FLASH_UI_REGULAR;
	}

	@Override
	public void onImageCaptured(File image, MediaType type)
	{
		// The capture reaches CameraResultFragment as an absolute path and the MediaType enum
		// name, under the mediaPath and mediaType arguments.
		Bundle bundle = new Bundle();
		bundle.putString("mediaPath", image.getAbsolutePath());
		bundle.putString("mediaType", type.name());
		requestFragment(CameraResultFragment.class, bundle);
	}

	@Override
	public void onMediaPickerResult(GalleryItem[] items)
	{
		// EXTRA_CROP_AFTER comes from the launching intent; when it is set, the picked media goes
		// through CropFragment instead of being returned directly.
		if (getIntent().getExtras().getBoolean(EXTRA_CROP_AFTER, false))
		{
			// only the first item is cropped
			onCropRequested(items[0].getPath());
		}
		else
		{
			onProvideMedia(items);
		}
	}

	@Override
	public void onMediaPickerDismiss()
	{
		onDiscard();
	}

	@Override
	public void onProvideMedia(GalleryItem[] items)
	{
		// System bars are restored before finishing. One item goes through the single-item
		// overload and several through the array overload; both produce the same extra.
		restoreSystemBars();

		if (items.length > 1)
		{
			finishWithResult(items);
		}
		else
		{
			finishWithResult(items[0]);
		}
	}

	@Override
	public void onCropRequested(String path)
	{
		Bundle bundle = new Bundle();
		bundle.putString("imagePath", path);
		requestFragment(CropFragment.class, bundle);
	}

	@Override
	public void onRetryProvider()
	{
		// Retry acts as a back press: the current fragment is popped, and the activity is
		// cancelled if the container is then empty.
		onBackPressed();
	}

	@Override
	public void onDiscard()
	{
		// Reached both by an explicit discard and by a dismissed media picker, so either way the
		// activity is cancelled.
		restoreSystemBars();
		cancelActivity();
	}
}
