/*
 * Shows one media item, either a still image in a zoomable image view or a video in a VideoView
 * with a play button and a MediaController. The constructor inflates the layout and wires the play
 * button. Each updateView call clears the availability flag, stores the position and autoplay
 * flag, chooses image or video from the MIME type, and shows the matching child views. An
 * ImageLoader must be given through setImageLoader before an image is shown, or only the error
 * icon appears. pausePlayer and onPlayClicked move a video between paused and playing by swapping
 * the play button and the controller.
 */
package cz.dorvezo.softphone.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.softphone.util.MediaUtils;
import cz.dorvezo.softphone.widget.CropableImageView;
import cz.dorvezo.util.MediaType;

import java.io.File;

public class MediaView extends RelativeLayout {

    public static final String EXTRA_MEDIA_URI = "extra_media_uri";

    /**
     * Position from the last updateView call, returned unchanged by getPosition.
     */
    private int mPosition;
    private MediaType mMediaType;
    private MediaController mMediaController;
    /**
     * Set only when pausePlayer pauses a video that is actually playing, and cleared by a play
     * click; while it is true, pausePlayer returns at once.
     */
    private boolean mPaused;
    /**
     * Copied from updateView's startVideo; it decides whether the play button starts hidden and
     * whether onPrepared starts playback.
     */
    private boolean mVideoAutoRun = false;
    /**
     * True after construction and false after each updateView; otherwise changed only through
     * setViewAvailable.
     */
    private boolean mViewAvailable;
    private VideoView mVideoView;
    private ImageView mPlayButton;
    private CropableImageView mImageView;
    private View mVideoViewContainer;
    private ImageLoader mImageLoader;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_view, this);
        this.mPlayButton = this.findViewById(R.id.play_view);
        this.mVideoView = this.findViewById(R.id.video_view);
        this.mImageView = this.findViewById(R.id.image_view);
        this.mVideoViewContainer = this.findViewById(R.id.video_container);
        // Zoom stays between the image's fitted size and five times that.
        this.mImageView.setMaxZoom(5f);
        this.mImageView.setMinZoom(1f);
        mPlayButton.setOnClickListener(view -> onPlayClicked());
        mViewAvailable = true;
    }

    public void updateView(Uri uri, boolean startVideo, int position) {
        setViewAvailable(false);
        this.mPosition = position;
        this.mVideoAutoRun = startVideo;
        // The MIME type comes from a File built from the whole Uri string, and any type not
        // starting with "image" is handled as video.
        final String mimeType = MediaUtils.getMimeType(new File(uri.toString()));
        this.mMediaType = mimeType.startsWith("image") ? MediaType.IMAGE : MediaType.VIDEO;
        updateMediaView(uri);
    }

    public boolean isTypeVideo() {
        return mMediaType == MediaType.VIDEO;
    }

    public void pausePlayer() {
        if (!isTypeVideo() || mPaused) {
            return;
        }

        if (mPlayButton != null)
            mPlayButton.setVisibility(View.VISIBLE);
        if (mMediaController != null)
            mMediaController.setVisibility(View.GONE);
        // The paused flag is set only if playback was running, so a video not yet started keeps it
        // false even though the play button is shown.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPaused = true;
            mVideoView.pause();
        }
    }

    private void stopPlayer() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        // Each prepare rewinds to the start before the optional auto-start.
        mVideoView.seekTo(0);
        // Once the video size is known, the controller is attached and anchored again to the
        // resized VideoView.
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));

        if (mVideoAutoRun)
            mVideoView.start();
    }

    private void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoView.setMediaController(mMediaController);
        mMediaController.setAnchorView(mVideoView);
    }

    private void onPlayClicked() {
        mPaused = false;
        // mMediaController is created only by a video update, so this needs updateView to have run
        // for a video first.
        mMediaController.setVisibility(View.VISIBLE);
        mPlayButton.setVisibility(View.GONE);
        mVideoView.start();
    }

    private void updateMediaView(@NonNull Uri uri) {
        if (mMediaType == MediaType.VIDEO) {
            mImageView.setVisibility(View.GONE);
            mPlayButton.setVisibility(mVideoAutoRun ? View.GONE : View.VISIBLE);
            mVideoViewContainer.setVisibility(View.VISIBLE);
            // Each video update builds a new controller that replaces the previous one.
            mMediaController = new MediaController(getContext());
            mMediaController.setAnchorView(mVideoView);
            mMediaController.setMediaPlayer(mVideoView);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mMediaController.setVisibility(View.VISIBLE);
            // Playback waits for preparation; onPrepared starts it only when autoplay was
            // requested.
            mVideoView.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
        } else {
            // A running video is stopped before the image takes its place.
            stopPlayer();
            mImageView.setVisibility(View.VISIBLE);
            mVideoViewContainer.setVisibility(View.GONE);

            if(mImageLoader == null) {
                mImageView.setImageResource(R.drawable.ic_gallery_icon_error);
                return;
            }

            // The target size is worked out before loading, so Glide decodes the bitmap at about
            // screen size.
            final Pair<Integer, Integer> bitmapDimensions = getBitmapDimensions(uri);
            mImageLoader.asBitmap()
                    .load(uri)
                    .override(bitmapDimensions.first, bitmapDimensions.second)
                    .error(R.drawable.ic_gallery_icon_error)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mImageView.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Shows the drawable set through error() above when the load fails.
                            mImageView.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    // Reads only the image bounds and scales them down by an integer factor to fit the screen.
    private Pair<Integer, Integer> getBitmapDimensions(@NonNull Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // decoded; the file Uri's path is read, as Glide loads the same Uri.
        BitmapFactory.decodeFile(uri.getPath(), options);
        final int displayWidth = AndroidUtil.getScreenWidth();
        final int displayHeight = AndroidUtil.getScreenHeight();
        // Each side is divided by its screen dimension, and the factor is the smaller integer ratio
        // clamped to at least 1; e.g. a 4000x3000 image on a 320x470 screen gives min(12, 6) = 6.
        final int min = Math.max(1, Math.min(options.outWidth / displayWidth, options.outHeight / displayHeight));
        // Each side is divided only if it exceeds its screen dimension; continuing the 4000x3000
        // example with factor 6, the result is 666x500.
        int width = options.outWidth;
        if (width > displayWidth)
            width = options.outWidth / min;
        int height = options.outHeight;
        if (height > displayHeight)
            height = options.outHeight / min;
        return new Pair<>(width, height);
    }

    public boolean isPaused() {
        return mPaused;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isViewAvailable() {
        return mViewAvailable;
    }

    public void setViewAvailable(boolean viewAvailable) {
        this.mViewAvailable = viewAvailable;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }
}
