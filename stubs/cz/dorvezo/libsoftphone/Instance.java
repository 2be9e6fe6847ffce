/*
 * Stand-in for the softphone engine SDK (not served): its start and settings store; calls kept in
 * memory with their events, the device's cameras and the mute flag; the network state and invitations.
 */
package cz.dorvezo.libsoftphone;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.callback.InviteCallback;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.CallForegroundService;
import cz.dorvezo.libsoftphone.permission.Permission;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Instance {
    /** The SDK's settings; null until the SDK is started. */
    public static SharedPreferences preferences;

    public static void start(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(Permission.FRONT_ACTIVITY);
    }

    /** The calls, kept in memory until they end. */
    public static class Calls {
        static final Map<CallEvent, Record> sCalls = new LinkedHashMap<>();

        static class Record {
            Call.State state = Call.State.IncomingRinging;
            Call.DesiredMedia media = new Call.DesiredMedia(true, false);
            boolean peerVideo;
            /** The first call of its conference; the call itself when it is in none. */
            CallEvent conference;
        }

        /** Terminated for a call that ended or is not known. */
        public static Call.State getState(CallEvent call) {
            Record record = sCalls.get(call);
            return record == null ? Call.State.Terminated : record.state;
        }

        /**
         * The peer's video comes in while the call is up (before an answer too, as early media); own
         * video goes out in an established call that wants it, with a camera and its permission.
         */
        public static StreamAvailability isVideoAvailable(CallEvent call) {
            Record record = sCalls.get(call);
            boolean established = getState(call) == Call.State.Established;
            return new StreamAvailability(record != null && record.peerVideo,
                    established && record.media.outgoingVideoEnabled && Video.getCurrentCamera() != null
                            && Permission.check(Manifest.permission.CAMERA));
        }

        public static Call.DesiredMedia getDesiredMedia(CallEvent call) {
            Record record = sCalls.get(call);
            return record == null ? new Call.DesiredMedia(false, false) : record.media;
        }

        public static void setDesiredMedia(CallEvent call, Call.DesiredMedia media) {
            Record record = sCalls.get(call);
            if (record != null) {
                record.media = media;
                Events.mediaStatusChanged(call);
            }
        }

        public static void answerIncoming(CallEvent call, Call.DesiredMedia media) {
            if (isIncoming(call)) {
                sCalls.get(call).media = media;
                setState(call, Call.State.Established);
                Events.mediaStatusChanged(call);
            }
        }

        public static void rejectIncomingEverywhere(CallEvent call) {
            if (isIncoming(call)) {
                setState(call, Call.State.Terminated);
            }
        }

        public static void hangup(CallEvent call) {
            if (sCalls.containsKey(call)) {
                setState(call, Call.State.Terminated);
            }
        }

        private static boolean isIncoming(CallEvent call) {
            Call.State state = getState(call);
            return state == Call.State.IncomingRinging || state == Call.State.IncomingIgnored;
        }

        /** A new call; the SDK's foreground service runs from the first call on. */
        static void add(CallEvent call, Record record) {
            if (sCalls.isEmpty()) {
                ContextCompat.startForegroundService(AndroidUtil.getContext(), serviceIntent());
            }
            sCalls.put(call, record);
        }

        private static Intent serviceIntent() {
            return new Intent(AndroidUtil.getContext(), CallForegroundService.class);
        }

        /** Sets the state and tells the listeners; an ended call is dropped, the last stops the service. */
        static void setState(CallEvent call, Call.State state) {
            if (state == Call.State.Terminated) {
                sCalls.remove(call);
                if (sCalls.isEmpty()) {
                    AndroidUtil.getContext().stopService(serviceIntent());
                }
            } else {
                sCalls.get(call).state = state;
            }
            Events.callStateChanged(call, state);
        }

        public static class Conferences {
            /** The calls in the conference of the given one, the call alone when it is in none. */
            public static CallEvent[] getCalls(CallEvent call) {
                Record record = sCalls.get(call);
                List<CallEvent> calls = new ArrayList<>();
                for (Map.Entry<CallEvent, Record> entry : sCalls.entrySet()) {
                    if (record != null && entry.getValue().conference == record.conference) {
                        calls.add(entry.getKey());
                    }
                }
                return calls.toArray(new CallEvent[0]);
            }
        }
    }

    /** The device's cameras, from the host's android.hardware.Camera infos. */
    public static class Video {
        private static String sCurrentId;

        public static List<CameraInfo> enumerateCameras() {
            List<CameraInfo> cameras = new ArrayList<>();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                cameras.add(new CameraInfo(String.valueOf(i), info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? CameraInfo.Position.Front
                        : info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? CameraInfo.Position.Back : CameraInfo.Position.Unknown));
            }
            return cameras;
        }

        /** The camera switched to, else the first one; null when the device has none. */
        public static CameraInfo getCurrentCamera() {
            List<CameraInfo> cameras = enumerateCameras();
            for (CameraInfo camera : cameras) {
                if (camera.id.equals(sCurrentId)) {
                    return camera;
                }
            }
            return cameras.isEmpty() ? null : cameras.get(0);
        }

        public static void switchCamera(String id) {
            sCurrentId = id;
        }
    }

    public static class Audio {
        private static boolean sMuted;

        public static boolean isMuted() {
            return sMuted;
        }

        public static void setMuted(boolean muted) {
            sMuted = muted;
        }
    }

    /** The SDK's event listeners. */
    public static class Events {
        private static final List<Object> sListeners = new ArrayList<>();

        /** The listener gets the events of the Listeners interfaces it implements. */
        public static void register(Object listener) {
            sListeners.add(listener);
        }

        static void callStateChanged(CallEvent call, Call.State state) {
            for (Object listener : new ArrayList<>(sListeners)) {
                if (listener instanceof Listeners.OnCallStateChanged) {
                    ((Listeners.OnCallStateChanged) listener).onCallStateChanged(call, state);
                }
            }
        }

        static void mediaStatusChanged(CallEvent call) {
            for (Object listener : new ArrayList<>(sListeners)) {
                if (listener instanceof Listeners.OnMediaStatusChanged) {
                    ((Listeners.OnMediaStatusChanged) listener).onMediaStatusChanged(call);
                }
            }
        }
    }

    /** The device's network. */
    public static class Network {
        /**
         * @return Connected while the active network is connected, None otherwise
         */
        public static cz.dorvezo.libsoftphone.network.Network get() {
            NetworkInfo info = AndroidUtil.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            return info != null && info.isConnected() ? cz.dorvezo.libsoftphone.network.Network.Connected
                    : cz.dorvezo.libsoftphone.network.Network.None;
        }
    }

    /** The SDK's contacts. */
    public static class Contacts {
        /** Invitations to the service. */
        public static class Smart {
            private static int sLastRequest;

            /**
             * Invites the recipients. The answer comes later on the main thread: a phone number
             * waits for the app to send the message, anything else is an invalid invitee.
             *
             * @return the request's id
             */
            public static String invite(String[] recipients, String message, InviteCallback callback) {
                String requestId = String.valueOf(++sLastRequest);
                List<Map<String, String>> statuses = new ArrayList<>();
                for (String recipient : recipients) {
                    Map<String, String> status = new HashMap<>();
                    status.put("invitee", recipient);
                    status.put("status", PhoneNumberUtils.isGlobalPhoneNumber(recipient) ? "WAITING_FOR_SENDING" : "INVALID_INVITEE");
                    statuses.add(status);
                }
                AndroidUtil.handler.post(() -> callback.onInviteResponse(requestId, new Json.Array(statuses)));
                return requestId;
            }
        }
    }
}
