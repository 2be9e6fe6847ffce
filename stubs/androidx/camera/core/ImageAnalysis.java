/*
 * Stand-in for CameraX's androidx.camera.core.ImageAnalysis: while bound, the lens's picture
 * reaches the analyzer on its executor as a frame every FRAME_INTERVAL_MS; while the analyzer
 * holds a frame, only the latest newer one waits.
 */
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    /**
     * Frames come on a fixed 100 ms timer from one still picture, not from a live camera stream.
     */
    private static final long FRAME_INTERVAL_MS = 100;

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNextFrame = this::nextFrame;
    private Executor mExecutor;
    private Analyzer mAnalyzer;
    private boolean mBound;
    private boolean mFrameOut;
    private boolean mFrameWaiting;

    public synchronized void setAnalyzer(@NonNull Executor executor, @NonNull Analyzer analyzer) {
        mExecutor = executor;
        mAnalyzer = analyzer;
    }

    @Override
    public synchronized void onBind() {
        mBound = true;
        mHandler.post(mNextFrame);
    }

    @Override
    public synchronized void onUnbind() {
        mBound = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    private void nextFrame() {
        deliver();
        mHandler.postDelayed(mNextFrame, FRAME_INTERVAL_MS);
    }

    private synchronized void deliver() {
        if (!mBound || mAnalyzer == null) {
            return;
        }
        if (mFrameOut) {
            mFrameWaiting = true;
            return;
        }
        mFrameOut = true;
        Analyzer analyzer = mAnalyzer;
        ImageProxy frame = new ImageProxy(CameraX.getPicture(), this::frameClosed);
        mExecutor.execute(() -> analyzer.analyze(frame));
    }

    private synchronized void frameClosed() {
        mFrameOut = false;
        if (mFrameWaiting) {
            mFrameWaiting = false;
            deliver();
        }
    }

    public static final class Builder extends UseCase.Builder<Builder, ImageAnalysis> {
        /**
         * The strategy is ignored, and frames always follow keep-only-latest, whereas CameraX also
         * offers a blocking strategy.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        @Override
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
