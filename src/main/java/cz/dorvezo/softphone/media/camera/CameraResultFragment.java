/*
 * Shows a just-captured photo or video for review and lets the user accept, retake or discard it.
 * The capture path and media type come from fragment arguments. The destination comes from the
 * host activity's "_result_path" intent extra, or from a default camera location when that extra
 * is absent. Accepting either requests a crop (images with "_crop_after" set) or copies the
 * capture to the destination, asks the media scanner to index it and hands a GalleryItem to the
 * provider interface. Retake and discard are forwarded to that interface unchanged.
 */
package cz.dorvezo.softphone.media.camera;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.Log;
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

public class CameraResultFragment extends Fragment implements MediaProvider {
    public static final Log LOG = new Log(CameraResultFragment.class);

    private CropableImageView mImageView;
    private VideoView mVideoView;
    private MediaController mMediaController;
    private ImageView mPlayButton;
    private View mVideoViewContainer;
    private View mBottomControlsView;
    /**
     * Path of the captured file from ARG_PATH; it is both what gets displayed and the copy source
     * on accept.
     */
    private String mFilePath;
    private MediaType mMediaType;
    private Uri mMediaUri;
    /**
     * Destination file resolved once in handleArguments and used by accept and moveResultToTarget.
     */
    private Uri mTargetUri = null;
    /**
     * Only ever true for images; videos are never cropped.
     */
    private boolean mToBeCropped;

    public static final String ARG_PATH = "mediaPath";
    public static final String ARG_MEDIA_TYPE = "mediaType";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Must run first: mFilePath and mMediaType, which everything below reads, are set here.
        handleArguments();

        ((MediaActivity) requireActivity()).hideSystemBars();

        // The preview reads the capture file itself, not the destination.
        mMediaUri = Uri.fromFile(new File(mFilePath));

        View view = inflater.inflate(R.layout.fragment_camera_result, container, false);

        mPlayButton = view.findViewById(R.id.play_view);
        mVideoView = view.findViewById(R.id.video_view);
        mImageView = view.findViewById(R.id.image_view);
        mVideoViewContainer = view.findViewById(R.id.video_container);
        mBottomControlsView = view.findViewById(R.id.capture_result_bottom_controls);

        mImageView.setMaxZoom(5f);
        mImageView.setMinZoom(1f);

        mPlayButton.setOnClickListener(v -> onPlayClicked());

        // Depends on the views bound above, so it cannot move earlier.
        updateMediaView();
        mBottomControlsView.setVisibility(View.VISIBLE);

        view.findViewById(R.id.retake).setOnClickListener(v -> retake());
        view.findViewById(R.id.discard).setOnClickListener(v -> discard());

        TextView takeButton = view.findViewById(R.id.accept);
        takeButton.setOnClickListener(v -> accept());
        takeButton.setText(getString((mMediaType == MediaType.VIDEO) ? R.string.lbl_use_video : R.string.lbl_use_photo));

        return view;
    }

    private void handleArguments() {
        // mFilePath is assigned inside the condition, so a missing bundle or missing path both
        // throw here.
        if (getArguments() == null || (mFilePath = getArguments().getString(ARG_PATH)) == null) {
            throw new IllegalArgumentException("Invalid use of CameraResultFragment. "
                    + "ARG_PATH and ARG_MEDIA_TYPE arguments needed!");
        }
        // A missing or unrecognised media type name makes valueOf throw.
        mMediaType = MediaType.valueOf(getArguments().getString(ARG_MEDIA_TYPE));

        // E.g. an existing directory gets a generated file name inside it, while a non-existent
        // path whose parent exists gets ".jpg" for images or ".mp4" otherwise appended. A path
        // whose parent is missing throws.
        String targetPath = requireActivity().getIntent().getStringExtra("_result_path");
        if (targetPath != null) {
            mTargetUri = Uri.fromFile(TargetPathUtil
                    .getTargetFileFromPath(targetPath, mMediaType));
        } else {
            mTargetUri = Uri.fromFile(TargetPathUtil
                    .getDefaultCameraTargetFile(mMediaType));
        }

        if (mMediaType == MediaType.IMAGE) {
            mToBeCropped = requireActivity().getIntent().getBooleanExtra("_crop_after", false);
        } else {
            mToBeCropped = false;
        }
    }

    private void updateMediaView() {
        // Videos are played from the capture URI through a MediaController anchored to the video
        // view.
        if (mMediaType == MediaType.VIDEO) {
            showVideoControls();
            mMediaController = new MediaController(getContext());
            mMediaController.setAnchorView(mVideoView);
            mMediaController.setMediaPlayer(mVideoView);

            mVideoView.setMediaController(mMediaController);
            mVideoView.setVideoURI(mMediaUri);
            mVideoView.requestFocus();
            mMediaController.setVisibility(View.VISIBLE);

            mVideoView.setOnPreparedListener(this::onPrepared);
        } else if (mMediaType == MediaType.IMAGE) {
            // Any running playback is stopped before the image replaces the video container.
            stopPlayer();
            mImageView.setVisibility(View.VISIBLE);
            mVideoViewContainer.setVisibility(View.GONE);

            Bitmap bitmap = MediaUtils.getBitmap(mMediaUri);
            mImageView.setImageBitmap(bitmap);
        } else {
            // Only images and videos can be previewed; any other type fails view creation.
            throw new IllegalArgumentException("Can not display media of type: " + mMediaType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback if the video is still playing when the fragment is destroyed.
        stopPlayer();
    }

    private void stopPlayer() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        // Positions playback at the start once the player is ready.
        mVideoView.seekTo(0);

        mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Re-attaches the controller and its anchor whenever the video size changes.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setAnchorView(mVideoView);
    }

    private void onPlayClicked() {
        // The play overlay is hidden for good once playback starts; nothing here shows it again.
        mPlayButton.setVisibility(View.GONE);
        mVideoView.start();
    }

    private void showVideoControls() {
        mImageView.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mVideoViewContainer.setVisibility(View.VISIBLE);
    }

    private void discard() {
        getInterface().onDiscard();
    }

    private void retake() {
        getInterface().onRetryProvider();
    }

    private void accept() {
        // Cropping receives the original capture path, and no copy or media scan happens on this
        // branch.
        if (mToBeCropped) {
            getInterface().onCropRequested(mFilePath);
        } else {
            moveResultToTarget();
            // gallery item kind: 2 for video, 1 for image
            int mediaKind = (mMediaType == MediaType.VIDEO)
                    ? 2
                    : 1;
            // The scan and the gallery item both use the destination path, not the original
            // capture.
            File targetFile = new File(mTargetUri.getPath());
            // No MIME types and no completion callback are given, so the item is handed on without
            // waiting for the scan.
            MediaScannerConnection.scanFile(
                    getContext(),
                    new String[]{mTargetUri.getPath()},
                    null,
                    null
            );
            GalleryItem galleryItem = GalleryItem.createGalleryItem(targetFile,
                    mediaKind, mMediaType);
            getInterface().onProvideMedia(new GalleryItem[]{galleryItem});
        }
    }

    private void moveResultToTarget() {
        File targetFile = new File(mTargetUri.getPath());
        // The capture at mFilePath is the source and the resolved destination is the target.
        FileUtil.copy(new File(mFilePath), targetFile);
    }
}
