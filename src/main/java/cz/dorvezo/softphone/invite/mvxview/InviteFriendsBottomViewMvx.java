package cz.dorvezo.softphone.invite.mvxview;

import cz.dorvezo.common.viewmvx.ObservableViewMvx;

/**
 * The bottom of the invite screen: the invitation's message and the invite button.
 */
public interface InviteFriendsBottomViewMvx extends ObservableViewMvx<InviteFriendsBottomViewMvx.Listener> {
    interface Listener {
        void onInviteButtonClicked();

        /** The user went back. */
        void onBackClick();
    }

    /**
     * @param visibility a View visibility of the message input
     */
    void setTextInputVisibility(int visibility);

    String getTextInputText();
}
