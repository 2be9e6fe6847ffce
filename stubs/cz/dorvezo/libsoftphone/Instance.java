/*
 * Stand-in for the softphone engine SDK (not served): its start and settings store.
 */
package cz.dorvezo.libsoftphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Json;
import cz.dorvezo.libsoftphone.callback.InviteCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Instance {
    /** The SDK's settings; null until the SDK is started. */
    public static SharedPreferences preferences;

    public static void start(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The device's network. */
    public static class Network {
        /**
         * @return the kind of the active network, None without one
         */
        public static cz.dorvezo.libsoftphone.network.Network get() {
            NetworkInfo info = AndroidUtil.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return cz.dorvezo.libsoftphone.network.Network.None;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return cz.dorvezo.libsoftphone.network.Network.Wifi;
                case ConnectivityManager.TYPE_MOBILE:
                    return cz.dorvezo.libsoftphone.network.Network.Mobile;
                default:
                    return cz.dorvezo.libsoftphone.network.Network.Other;
            }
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
