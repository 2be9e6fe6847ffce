package cz.dorvezo.softphone.media;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragment for checking for permissions and requesting them.
 * The permission groups to request are taken from {@link PermissionFragmentInterface#requestPermissions()}:
 * - CAMERA - permissions to use camera and mic for media recording, and storage access
 * - STORAGE_READ - permission to read the storage
 * - STORAGE - permissions to read and write the storage
 *
 * @see PermissionFragmentInterface
 */

public class PermissionsFragment extends Fragment
{
	/**
	 * Matched in onRequestPermissionsResult; results for other codes are ignored.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 10;
	public static final int STORAGE_READ = 0;
	public static final int STORAGE = 1;
	public static final int CAMERA = 2;
	private static final Log LOG = new Log(PermissionsFragment.class);
	/**
	 * Each group maps to permissions requested together. CAMERA also includes storage and
	 * RECORD_AUDIO for video recording.
	 */
	private static final HashMap<Integer, String[]> PERMISSIONS_REQUIRED = new HashMap<Integer, String[]>()
	{{
		put(CAMERA, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
		put(STORAGE_READ, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
		put(STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}};

	@Nullable
	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// The host activity must implement PermissionFragmentInterface, or the cast fails. An
		// empty group list throws.
		int[] permissionGroups = getFragmentInterface().requestPermissions();
		if(permissionGroups.length == 0)
		{
			throw new IllegalArgumentException("Activity type was not set!");
		}

		// A set merges permissions shared by groups. For example, CAMERA plus STORAGE gives four
		// distinct permissions, not six.
		Set<String> scope = new HashSet<>();

		for (int group : permissionGroups)
		{
			scope.addAll(Arrays.asList(PERMISSIONS_REQUIRED.get(group)));
		}

		if (!hasPermissions(scope.toArray(new String[0])))
		{
			// let's ask for the permission
			requestPermissions(scope.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
		}
		else
		{
			// Everything is already granted, so the result is reported directly from onCreateView
			// without a dialog.
			getFragmentInterface().onPermissionResult(true, permissionGroups);
		}
		// The fragment has no layout of its own; it only drives the request.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * True only when every permission is granted. An empty array yields true.
	 */
	private static boolean hasPermissions(String[] permissions)
	{
		for (String permission : permissions)
		{
			if (!AndroidUtil.checkPermission(permission))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] results)
	{
		super.onRequestPermissionsResult(requestCode, permissions, results);
		if (requestCode == PERMISSIONS_REQUEST_CODE)
		{
			// One denied permission fails the whole request, as does an interrupted request with
			// no results. The reported groups are read again from the activity.
			for (int result : results)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(getContext(), "Permission request denied", Toast.LENGTH_LONG)
							.show();
					getFragmentInterface().onPermissionResult(false, getFragmentInterface().requestPermissions());
					return;
				}
			}
			getFragmentInterface().onPermissionResult(results.length > 0, getFragmentInterface().requestPermissions());
		}
	}

	private @NonNull PermissionFragmentInterface getFragmentInterface()
	{
		return (PermissionFragmentInterface) requireActivity();
	}

	public interface PermissionFragmentInterface
	{
		int[] requestPermissions();
		void onPermissionResult(boolean granted, int[] requestedPermissions);
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface Permission {}
}
