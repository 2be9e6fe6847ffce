/*
 * Stand-in for the Jitsi Meet SDK (not served): its conference screen, a plain one that shows
 * the room and the user.
 */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {
    private static final String EXTRA_ROOM = "room";
    private static final String EXTRA_USER = "user";

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        context.startActivity(new Intent(context, JitsiMeetActivity.class)
                .putExtra(EXTRA_ROOM, options.room)
                .putExtra(EXTRA_USER, options.userInfo.displayName + " <" + options.userInfo.email + ">"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Conference: " + getIntent().getStringExtra(EXTRA_ROOM)
                + "\nUser: " + getIntent().getStringExtra(EXTRA_USER));
        setContentView(view);
    }
}
