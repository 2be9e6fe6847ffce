/*
 * Lets the user crop a taken picture before it is handed on. onCreateView loads the file of the
 * "imagePath" argument into a CropableImageView limited to zoom 1 to 5. It wires retake, discard
 * and accept to the host's MediaProviderInterface. The host must implement that interface and must
 * supply the argument, since both are read without checks. accept saves the visible region and
 * passes a one-item array to onProvideMedia.
 */
package cz.dorvezo.softphone.media.crop;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.app.Fragment;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.media.MediaActivity;
import cz.dorvezo.softphone.media.MediaProvider;
import cz.dorvezo.softphone.media.TargetPathUtil;
import cz.dorvezo.softphone.message.data.GalleryItem;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.softphone.widget.CropableImageView;
import cz.dorvezo.util.FileUtil;
import cz.dorvezo.util.MediaType;

import java.io.File;

/**
 * Shows the picture of the "imagePath" argument to zoom and move; accepting writes the part shown
 * as a JPEG to the activity's result path (or a new camera file) and hands it on.
 */
public class CropFragment extends Fragment implements MediaProvider {
    private CropableImageView mImageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        mImageView = view.findViewById(R.id.crop_view);
        // Zoom 1 is the picture fitted into the view, so the user can enlarge it up to five times
        // but never shrink it below the fit.
        mImageView.setMaxZoom(5f);
        mImageView.setMinZoom(1f);
        // The path becomes a file Uri only for MediaUtils.getBitmap, which decodes it by its path
        // again; requireArguments throws when no arguments were set.
        mImageView.setImageBitmap(MediaUtils.getBitmap(Uri.fromFile(new File(requireArguments().getString("imagePath")))));

        view.findViewById(R.id.retake).setOnClickListener(v -> getInterface().onRetryProvider());
        view.findViewById(R.id.discard).setOnClickListener(v -> getInterface().onDiscard());
        view.findViewById(R.id.accept).setOnClickListener(v -> accept());
        return view;
    }

    private void accept() {
        String resultPath = requireActivity().getIntent().getStringExtra(MediaActivity.EXTRA_RESULT_PATH);
        // Without EXTRA_RESULT_PATH in the activity's intent the picture goes to a new default
        // camera image file; otherwise it goes to the file that TargetPathUtil derives from the
        // given path.
        File target = resultPath == null ? TargetPathUtil.getDefaultCameraTargetFile(MediaType.IMAGE)
                : TargetPathUtil.getTargetFileFromPath(resultPath, MediaType.IMAGE);
        // The saved bitmap is only the region now on screen, measured in the picture's own pixels
        // rather than the view's.
        FileUtil.savePhoto(mImageView.getShownBitmap(), target);
        // Kind 1 marks the item as image/jpeg, matching the saved photo; createGalleryItem uses id
        // 0 and the parent folder's name as bucket.
        getInterface().onProvideMedia(new GalleryItem[]{GalleryItem.createGalleryItem(target, 1, MediaType.IMAGE)});
    }
}
