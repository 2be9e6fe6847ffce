package cz.dorvezo.softphone.call;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to the SDK's calls for the GUI: keeps the call the GUI controls, opens the call screen
 * when a call comes in, and passes the SDK's events on to its listeners.
 */
public class GuiCallHandler implements Listeners.OnCallStateChanged, Listeners.OnMediaStatusChanged {
    private static GuiCallHandler sInstance;

    /** Each gets the events of the listener interfaces it implements. */
    private final List<Object> mListeners = new ArrayList<>();
    /** The calls that have not ended. */
    private final Set<CallEvent> mCalls = new LinkedHashSet<>();
    private CallEvent mControlledCall;

    public static GuiCallHandler getInstance() {
        if (sInstance == null) {
            sInstance = new GuiCallHandler();
            Instance.Events.register(sInstance);
        }
        return sInstance;
    }

    public void registerListener(Object listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(Object listener) {
        mListeners.remove(listener);
    }

    @Nullable
    public CallEvent getControlledCall() {
        return mControlledCall;
    }

    /**
     * @return whether the controlled call is in a conference with other calls
     */
    public boolean shouldPresentConference() {
        return mControlledCall != null && Instance.Calls.Conferences.getCalls(mControlledCall).length > 1;
    }

    @Override
    public void onCallStateChanged(@NonNull CallEvent call, @NonNull Call.State state) {
        boolean callListChanged = state == Call.State.Terminated ? mCalls.remove(call) : mCalls.add(call);
        if (state == Call.State.Terminated && call == mControlledCall) {
            mControlledCall = mCalls.isEmpty() ? null : mCalls.iterator().next();
        } else if (state == Call.State.IncomingRinging && mControlledCall == null) {
            mControlledCall = call;
            AndroidUtil.getContext().startActivity(new Intent(AndroidUtil.getContext(), CallActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        for (Listeners.OnCallStateChanged listener : listeners(Listeners.OnCallStateChanged.class)) {
            listener.onCallStateChanged(call, state);
        }
        if (callListChanged) {
            for (Listener listener : listeners(Listener.class)) {
                listener.onControlledCallChanged(mControlledCall, true);
            }
        }
    }

    @Override
    public void onMediaStatusChanged(@NonNull CallEvent call) {
        for (Listeners.OnMediaStatusChanged listener : listeners(Listeners.OnMediaStatusChanged.class)) {
            listener.onMediaStatusChanged(call);
        }
    }

    /** The listeners of the given type, copied so that they may unregister while called. */
    private <T> List<T> listeners(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object listener : mListeners) {
            if (type.isInstance(listener)) {
                found.add(type.cast(listener));
            }
        }
        return found;
    }

    public interface Listener {
        /**
         * @param call the call now controlled, null when none is left
         * @param callListChanged whether a call came or ended
         */
        void onControlledCallChanged(@Nullable CallEvent call, boolean callListChanged);
    }
}
