/*
 * Binds the video call layout to a call and to its listeners. The constructor looks up the
 * outgoing video view, the peer name, the chronometer and the bottom controls. It makes this
 * object the controls' click listener and sends the back button to each listener's onBackClicked.
 * updateView runs on each call change: it sets the peer name, switches the controls between the
 * incoming and the in-call buttons, and starts the chronometer once. The remaining methods each
 * forward to one view.
 */
package cz.dorvezo.softphone.call.mvxview;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.call.widget.FullScreenBottomControls;

public class VideoCallFragmentViewMvxImp extends BaseCallViewMvxImpl<VideoCallFragmentViewMvx.Listener>
        implements VideoCallFragmentViewMvx {

    private final View mOutgoingVideoView;
    private final TextView mPeerName;
    private final Chronometer mElapsedTime;
    private final FullScreenBottomControls mControls;
    /**
     * Set by the first updateView with isIncoming false and never cleared, so later updates don't
     * reset the base, and after stopCallElapsedTime the chronometer is not started again.
     */
    private boolean mElapsedTimeStarted;

    public VideoCallFragmentViewMvxImp(@NonNull LayoutInflater inflater, ViewGroup container) {
        super(inflater, container, R.layout.fragment_video_call);
        mOutgoingVideoView = findViewById(R.id.outgoing_video_view);
        mPeerName = (TextView) findViewById(R.id.call_peer_name);
        mElapsedTime = (Chronometer) findViewById(R.id.call_elapsed_time);
        mControls = (FullScreenBottomControls) findViewById(R.id.call_controls);
        mControls.setOnClickListener(this);
        findViewById(R.id.call_back).setOnClickListener(v -> {
            for (VideoCallFragmentViewMvx.Listener listener : getListeners()) {
                listener.onBackClicked();
            }
        });
    }

    @Override
    public void updateView(CallEvent call, boolean isIncoming) {
        setCall(call);
        mPeerName.setText(call.getRemoteUser());
        mControls.setIncoming(isIncoming);
        // The time runs from the first show of the call in progress.
        if (!isIncoming && !mElapsedTimeStarted) {
            mElapsedTimeStarted = true;
            // With the base at the current elapsed realtime the chronometer counts from zero at
            // this moment.
            mElapsedTime.setBase(SystemClock.elapsedRealtime());
            mElapsedTime.start();
        }
    }

    @Override
    public void stopCallElapsedTime() {
        mElapsedTime.stop();
    }

    @Override
    public void setCameraDrawable(Drawable drawable) {
        mControls.setCameraDrawable(drawable);
    }

    @Override
    public void changeMuteState(boolean isMuted) {
        mControls.setMuted(isMuted);
    }

    @Override
    public void updateOutgoingVideoViewVisibility(int visibility) {
        mOutgoingVideoView.setVisibility(visibility);
    }
}
