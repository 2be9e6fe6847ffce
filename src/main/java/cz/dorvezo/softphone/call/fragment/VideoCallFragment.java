/*
 * Video call screen. It creates its view, becomes that view's listener, and redraws through
 * updateAll when the controlled call or its state changes. updateAll re-reads the controlled call,
 * counts only ringing or ignored calls as incoming, shows or hides both video views according to
 * the reported stream availability, and restores the mute indicator. Both back paths stop the
 * elapsed-time display before leaving, and a narrowed CallActionListener adds onBackClicked for
 * that purpose.
 */
package cz.dorvezo.softphone.call.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.GuiCallHandler;
import cz.dorvezo.softphone.call.mvxview.BaseCallViewMvx;
import cz.dorvezo.softphone.call.mvxview.VideoCallFragmentViewMvx;
import cz.dorvezo.softphone.call.mvxview.VideoCallFragmentViewMvxImp;

public class VideoCallFragment extends BaseCallFragment implements VideoCallFragmentViewMvx.Listener {

    public static final String TAG = "VideoCallFragment";
    public static final Log LOG = new Log(VideoCallFragment.class);

    private VideoCallFragmentViewMvx mVideoCallFragmentViewMvx;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mVideoCallFragmentViewMvx = new VideoCallFragmentViewMvxImp(inflater, container);
        // The base class needs this view for snackbar layout and incoming-video updates; the cast
        // requires the implementation to also be a BaseCallViewMvx.
        setBaseCallViewMvx((BaseCallViewMvx) mVideoCallFragmentViewMvx);
        mVideoCallFragmentViewMvx.registerListener(this);

        // Filled before the root is returned, so the first frame already shows the call.
        updateAll();
        return mVideoCallFragmentViewMvx.getRootView();
    }

    private void updateAll() {
        mControlledCall = GuiCallHandler.getInstance().getControlledCall();
        // The view is null until onCreateView runs, so early callbacks do nothing.
        if (mControlledCall == null || mVideoCallFragmentViewMvx == null) {
            return;
        }

        Call.State state = Instance.Calls.getState(mControlledCall);
        // Only IncomingRinging and IncomingIgnored count as incoming; every other state, ringing
        // outgoing included, does not.
        boolean isIncoming = state == Call.State.IncomingRinging ||
                state == Call.State.IncomingIgnored;

        mVideoCallFragmentViewMvx.updateView(mControlledCall, isIncoming);

        updateVideoViews(Instance.Calls.isVideoAvailable(mControlledCall));
        changeMuteState(Instance.Audio.isMuted());
    }

    @Override
    public void onControlledCallChanged(@Nullable CallEvent call, boolean callListChanged) {
        // The same call skips the redraw, even when callListChanged is true.
        if (this.mControlledCall == call) {
            return;
        }
        updateAll();
    }

    @Override
    public void onCallStateChanged(@NonNull CallEvent call, @NonNull Call.State state) {
        // The base permission checks run before the screen is redrawn.
        super.onCallStateChanged(call, state);
        updateAll();
    }

    @Override
    public boolean onBackPressed() {
        mVideoCallFragmentViewMvx.stopCallElapsedTime();
        return super.onBackPressed();
    }

    @Override
    public void onBackClicked() {
        mVideoCallFragmentViewMvx.stopCallElapsedTime();
        getCallActionListener().onBackClicked();
    }

    @Override
    public void setCameraIcon(Drawable src) {
        mVideoCallFragmentViewMvx.setCameraDrawable(src);
    }

    @Override
    public void changeMuteState(boolean muteState) {
        // The mute indicator is left unchanged while the microphone is unavailable.
        if (!isAudioAvaiable()) {
            return;
        }
        if (mVideoCallFragmentViewMvx != null) {
            mVideoCallFragmentViewMvx.changeMuteState(muteState);
        }//if
    }

    public void setCameraDrawable(Drawable src) {
        if (mVideoCallFragmentViewMvx != null) {
            mVideoCallFragmentViewMvx.setCameraDrawable(src);
        }//if
    }

    private void updateVideoViews(StreamAvailability activeMedia) {
        // INVISIBLE hides a view but keeps its layout space, so the layout does not shift when
        // video comes and goes.
        updateIncomingVideoViewVisibility(activeMedia.incoming
                ? View.VISIBLE : View.INVISIBLE);
        updateOutgoingVideoViewVisibility(activeMedia.outgoing
                ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateOutgoingVideoViewVisibility(int visibility) {
        if (mVideoCallFragmentViewMvx != null) {
            mVideoCallFragmentViewMvx.updateOutgoingVideoViewVisibility(visibility);
        }//if
    }

    /**
     * Accepting only the narrowed listener type is what lets getCallActionListener cast safely.
     */
    public void setCallActionListener(VideoCallFragment.CallActionListener callActionListener) {
        super.setCallActionListener(callActionListener);
    }

    private VideoCallFragment.CallActionListener getCallActionListener() {
        // The cast holds when the listener was set through the overload above.
        return (VideoCallFragment.CallActionListener) mCallActionListener;
    }

    // Listener
    public interface CallActionListener extends BaseCallFragment.CallActionListener {
        void onBackClicked();
    }
}
