/*
 * The home screen activity. It puts a JitsiFragment on the content view and gives that fragment a
 * callback that launches a Jitsi Meet conference with the given room, display name and email.
 */
package cz.dorvezo.softphone.app;

import android.os.Bundle;

import cz.dorvezo.softphone.jitsi.JitsiFragment;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

/**
 * The app's home, behind the HomeAlias activity-alias: the conference form.
 */
public class HomeActivity extends SoftphoneActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // also reaches the fragment the fragment manager restores after recreation
        getSupportFragmentManager().addFragmentOnAttachListener((manager, fragment) -> {
            if (fragment instanceof JitsiFragment) {
                ((JitsiFragment) fragment).mConferenceJoiner = this::joinConference;
            }
        });
        // The attach listener must exist before super.onCreate, because restoring the saved state
        // attaches the restored fragments there.
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment. After recreation the restored one is reused, so a
        // second one is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new JitsiFragment()).commit();
        }
    }

    private void joinConference(String displayName, String email, String conference) {
        JitsiMeetUserInfo user = new JitsiMeetUserInfo();
        user.setDisplayName(displayName);
        user.setEmail(email);
        // Room, display name and email are passed as given; JitsiMeetActivity takes over the
        // conference from here.
        JitsiMeetActivity.launch(this, new JitsiMeetConferenceOptions.Builder()
                .setRoom(conference)
                .setUserInfo(user)
                .build());
    }
}
