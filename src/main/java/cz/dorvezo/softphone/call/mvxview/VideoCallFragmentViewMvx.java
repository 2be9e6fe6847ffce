package cz.dorvezo.softphone.call.mvxview;

import android.graphics.drawable.Drawable;

import cz.dorvezo.common.viewmvx.ObservableViewMvx;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * The video call screen: the peer's and own video, the peer's name, the elapsed time and the call
 * buttons.
 */
public interface VideoCallFragmentViewMvx extends ObservableViewMvx<VideoCallFragmentViewMvx.Listener> {
    interface Listener extends BaseCallViewMvx.Listener {
        void onBackClicked();
    }

    /**
     * Shows the call; answer and reject while it comes in, the in-call buttons and the elapsed time
     * otherwise.
     */
    void updateView(CallEvent call, boolean isIncoming);

    void stopCallElapsedTime();

    void setCameraDrawable(Drawable drawable);

    void changeMuteState(boolean isMuted);

    /**
     * Takes an android.view.View visibility constant.
     */
    void updateOutgoingVideoViewVisibility(int visibility);
}
