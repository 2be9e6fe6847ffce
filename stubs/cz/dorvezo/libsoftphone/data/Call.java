/*
 * Stand-in for the softphone engine SDK (not served): a call's states and media.
 */
package cz.dorvezo.libsoftphone.data;

public class Call {
    public enum State {
        IncomingRinging, IncomingIgnored, Established, Terminated
    }

    /** The media the user wants in a call: audio, and whether own video is sent. */
    public static class DesiredMedia {
        public final boolean audioEnabled;
        public final boolean outgoingVideoEnabled;

        public DesiredMedia(boolean audioEnabled, boolean outgoingVideoEnabled) {
            this.audioEnabled = audioEnabled;
            this.outgoingVideoEnabled = outgoingVideoEnabled;
        }

        /** Audio and video sent; the peer's video is always received. */
        public static DesiredMedia videoBothWays() {
            return new DesiredMedia(true, true);
        }
    }

    public static class Statistics {
    }
}
