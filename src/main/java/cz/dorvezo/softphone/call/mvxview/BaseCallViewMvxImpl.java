/*
 * Builds a call screen from a layout resource and forwards bottom-control clicks to every
 * registered listener. The constructor inflates the layout and looks up the incoming video view,
 * which may be absent, so each video method does nothing when it is. Each click handler loops over
 * the observable base's listener set, seen through getBaseListeners as the base listener type.
 */
package cz.dorvezo.softphone.call.mvxview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import cz.dorvezo.common.viewmvx.BaseObservableViewMvx;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.video.IncomingVideoCallView;
import cz.dorvezo.softphone.call.widget.FullScreenBottomControls;

import java.util.Set;

/**
 * Implementation of {@link BaseCallViewMvx}.<br>
 * Subclasses need to subscribe to one of control buttons callbacks in
 * {@link FullScreenBottomControls} and notify it's {@link BaseCallViewMvx.Listener}
 */
public abstract class BaseCallViewMvxImpl<ListenerType extends BaseCallViewMvx.Listener>
        extends BaseObservableViewMvx<ListenerType>
        implements BaseCallViewMvx, FullScreenBottomControls.OnClickListener {

    private IncomingVideoCallView mIncomingVideoCallView;

    public BaseCallViewMvxImpl(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @LayoutRes int layoutId) {
        // Passing false leaves attaching the root to the container to the caller; the container
        // only supplies layout parameters for the inflated root.
        setRootView(inflater.inflate(layoutId, container, false));
        // The view with this id must be an IncomingVideoCallView or the cast throws; a layout
        // without the id leaves the field null.
        mIncomingVideoCallView = (IncomingVideoCallView) findViewById(R.id.incoming_video_view);
    }

    @Override
    public void setCall(CallEvent call) {
        if (mIncomingVideoCallView != null) {
            mIncomingVideoCallView.setCall(call);
        }
    }

    @Override
    public void updateIncomingVideoViewVisibility(int visibility) {
        if (mIncomingVideoCallView != null) {
            mIncomingVideoCallView.setVisibility(visibility);
        }
    }

    @Override
    public void updateIncomingVideoView(CallEvent call) {
        setCall(call);
        // A null call is still passed to setCall, then hides the view with GONE so it takes no
        // layout space; any non-null call makes it VISIBLE.
        updateIncomingVideoViewVisibility(call != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void prepareLayoutForSnackBar(){
        // this will be ignored in app implementation
        // if necessary, override the method in subclass
    }

    @Override
    public void onHangupClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onHangupClicked();
        }
    }

    @Override
    public void onCameraClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onCameraClicked();
        }
    }

    @Override
    public void onMuteClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onMuteClicked();
        }
    }

    @Override
    public void onAnswerClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onAnswerClicked();
        }
    }

    @Override
    public void onAnswerVideoClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onAnswerVideoClicked();
        }
    }

    @Override
    public void onRejectClicked() {
        for (BaseCallViewMvx.Listener listener : getBaseListeners()) {
            listener.onRejectClicked();
        }
    }

    /**
     * Casting through the raw Set reinterprets the same listener set without copying; it relies on
     * ListenerType being bounded by BaseCallViewMvx.Listener.
     */
    @SuppressWarnings("unchecked")
    public Set<BaseCallViewMvx.Listener> getBaseListeners() {
        return (Set<BaseCallViewMvx.Listener>) (Set) getListeners();
    }
}
