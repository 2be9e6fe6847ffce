package cz.dorvezo.softphone.call.util;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

/**
 * Call helpers.
 */
public class CallUtil {
    /**
     * @return whether the peer's video already comes in before the call is established
     */
    public static boolean isEarlyMediaAvailable(CallEvent call) {
        return Instance.Calls.getState(call) != Call.State.Established
                && Instance.Calls.isVideoAvailable(call).incoming;
    }
}
