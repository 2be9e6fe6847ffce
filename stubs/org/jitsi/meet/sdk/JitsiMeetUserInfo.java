/*
 * Stand-in for the Jitsi Meet SDK (not served): the user who joins a conference.
 */
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {
    String displayName;
    String email;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
