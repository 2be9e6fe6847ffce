/*
 * Stand-in for the softphone engine SDK (not served): a call as the SDK reports it.
 */
package cz.dorvezo.libsoftphone.event;

public class CallEvent {
    /** getDirection() of a call that came in. */
    public static final int DIRECTION_INCOMING = 1;

    private static long sLastId;

    private final long mEventId = ++sLastId;
    private final int mDirection;
    private final String mRemoteUser;

    public CallEvent(int direction, String remoteUser) {
        mDirection = direction;
        mRemoteUser = remoteUser;
    }

    public long getEventId() {
        return mEventId;
    }

    public int getDirection() {
        return mDirection;
    }

    /** The peer's name. */
    public String getRemoteUser() {
        return mRemoteUser;
    }
}
