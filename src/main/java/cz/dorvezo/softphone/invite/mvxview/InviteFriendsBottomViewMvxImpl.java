/*
 * Connects the invite screen's bottom part to its listeners. The constructor takes an already
 * inflated root and keeps the message input for visibility changes and text reads. Invite button
 * clicks and the activity's back presses both go to every registered listener.
 */
package cz.dorvezo.softphone.invite.mvxview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.common.viewmvx.BaseObservableViewMvx;
import cz.dorvezo.gui.softphone.R;

/**
 * The bottom view over {@code invite_message_text} and {@code invite_button}; the activity's back
 * press goes to the listeners' {@link Listener#onBackClick()}.
 */
public class InviteFriendsBottomViewMvxImpl extends BaseObservableViewMvx<InviteFriendsBottomViewMvx.Listener>
        implements InviteFriendsBottomViewMvx {
    private final EditText mTextInput;

    public InviteFriendsBottomViewMvxImpl(AppCompatActivity activity, View root) {
        setRootView(root);
        mTextInput = (EditText) findViewById(R.id.invite_message_text);
        findViewById(R.id.invite_button).setOnClickListener(v -> {
            for (Listener listener : getListeners()) {
                listener.onInviteButtonClicked();
            }
        });
        // The callback is enabled from the start and tied to the activity's lifecycle, so the
        // default back action does not run while it is registered; leaving the screen is up to a
        // listener.
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                for (Listener listener : getListeners()) {
                    listener.onBackClick();
                }
            }
        });
    }

    @Override
    public void setTextInputVisibility(int visibility) {
        mTextInput.setVisibility(visibility);
    }

    @Override
    public String getTextInputText() {
        // The text is returned as typed, untrimmed; an empty input gives an empty string.
        return mTextInput.getText().toString();
    }
}
