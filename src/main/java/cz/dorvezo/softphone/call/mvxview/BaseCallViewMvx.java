/*
 * Declares a call screen view contract: the click callbacks it reports to listeners, plus methods
 * that bind a call event and control the incoming video view.
 */
package cz.dorvezo.softphone.call.mvxview;

import cz.dorvezo.common.viewmvx.ViewMvx;
import cz.dorvezo.libsoftphone.event.CallEvent;

public interface BaseCallViewMvx extends ViewMvx {
    interface Listener {
        void onAnswerClicked();
        void onAnswerVideoClicked();
        void onCameraClicked();
        void onHangupClicked();
        void onMuteClicked();
        void onRejectClicked();
    }

    void setCall(CallEvent call);

    void updateIncomingVideoViewVisibility(int visibility);
    void updateIncomingVideoView(CallEvent call);
    void prepareLayoutForSnackBar();
}
