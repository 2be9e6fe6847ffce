/*
 * Stand-in for the softphone engine SDK (not served): the answer to an invite.
 */
package cz.dorvezo.libsoftphone.callback;

import androidx.annotation.NonNull;

import cz.dorvezo.ali.Json;

public interface InviteCallback {
    /**
     * @param inviteStatuses one {"invitee", "status"} record per recipient
     */
    void onInviteResponse(@NonNull String requestId, Json.Array inviteStatuses);
}
