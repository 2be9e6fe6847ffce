/*
 * Stand-in for CameraX's androidx.camera.view.PreviewView: shows the preview's frame as its
 * background.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.PreviewSurfaceProvider getPreviewSurfaceProvider() {
        // Sets the frame as background; CameraX renders to a surface.
        return frame -> setBackground(frame == null ? null : new BitmapDrawable(getResources(), frame));
    }
}
