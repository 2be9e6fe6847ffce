/*
 * Stand-in for the softphone engine SDK (not served): its event listener interfaces.
 */
package cz.dorvezo.libsoftphone.support;

import androidx.annotation.NonNull;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

public class Listeners {
    public interface OnCallStateChanged {
        void onCallStateChanged(@NonNull CallEvent call, @NonNull Call.State state);
    }

    public interface OnMediaStatusChanged {
        void onMediaStatusChanged(@NonNull CallEvent call);
    }
}
