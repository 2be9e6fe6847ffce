package cz.dorvezo.softphone.invite.mvxview;

/**
 * The bottom of the invite screen: the invitation's message and the invite button.
 */
public interface InviteFriendsBottomViewMvx {
    interface Listener {
        void onInviteButtonClicked();

        /** The user went back. */
        void onBackClick();
    }

    void registerListener(Listener listener);

    /**
     * @param visibility a View visibility of the message input
     */
    void setTextInputVisibility(int visibility);

    String getTextInputText();
}
