/*
 * Stand-in for the Jitsi Meet SDK (not served): what a conference is joined with.
 */
package org.jitsi.meet.sdk;

/**
 * This stub keeps only the room and user; Jitsi Meet's own options also carry a server URL, a
 * token and feature flags.
 */
public class JitsiMeetConferenceOptions {
    final String room;
    final JitsiMeetUserInfo userInfo;

    private JitsiMeetConferenceOptions(Builder builder) {
        room = builder.mRoom;
        userInfo = builder.mUserInfo;
    }

    public static class Builder {
        private String mRoom;
        private JitsiMeetUserInfo mUserInfo;

        public Builder setRoom(String room) {
            mRoom = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            mUserInfo = userInfo;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
