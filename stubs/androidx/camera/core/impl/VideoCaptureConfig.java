/*
 * Stand-in for CameraX's androidx.camera.core.impl.VideoCaptureConfig: its builder.
 */
package androidx.camera.core.impl;

import androidx.camera.core.UseCase;
import androidx.camera.core.VideoCapture;

public final class VideoCaptureConfig {
    public static final class Builder extends UseCase.Builder<Builder, VideoCapture> {
        @Override
        public VideoCapture build() {
            // Ignores every option set on the builder, unlike CameraX, which builds from them.
            return new VideoCapture();
        }
    }
}
