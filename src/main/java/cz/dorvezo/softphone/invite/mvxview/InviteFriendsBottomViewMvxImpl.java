package cz.dorvezo.softphone.invite.mvxview;

import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import cz.dorvezo.gui.softphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom view over {@code invite_message_text} and {@code invite_button}; the activity's back
 * press goes to the listeners' {@link Listener#onBackClick()}.
 */
public class InviteFriendsBottomViewMvxImpl implements InviteFriendsBottomViewMvx {
    private final List<Listener> mListeners = new ArrayList<>();
    private final EditText mTextInput;

    public InviteFriendsBottomViewMvxImpl(AppCompatActivity activity, View root) {
        mTextInput = root.findViewById(R.id.invite_message_text);
        root.findViewById(R.id.invite_button).setOnClickListener(v -> {
            for (Listener listener : mListeners) {
                listener.onInviteButtonClicked();
            }
        });
        activity.getOnBackPressedDispatcher().addCallback(activity, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                for (Listener listener : mListeners) {
                    listener.onBackClick();
                }
            }
        });
    }

    @Override
    public void registerListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setTextInputVisibility(int visibility) {
        mTextInput.setVisibility(visibility);
    }

    @Override
    public String getTextInputText() {
        return mTextInput.getText().toString();
    }
}
