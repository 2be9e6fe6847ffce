/*
 * STAND-IN ONLY, no part of the softphone engine SDK it stands in for: plays the remote side of
 * calls (the network and the peers), for tests and the start example.
 */
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;

public class StandInRemote {
    /**
     * A call from the peer comes in and rings.
     *
     * @param video whether the peer sends video (seen before an answer too, as early media)
     */
    public static CallEvent incomingCall(String peer, boolean video) {
        return add(peer, video, null, Call.State.IncomingRinging);
    }

    /** The peer of the call starts or stops its video. */
    public static void setVideo(CallEvent call, boolean video) {
        Instance.Calls.sCalls.get(call).peerVideo = video;
        Instance.Events.mediaStatusChanged(call);
    }

    /** The peer joins the conference of the given call with an established call of its own. */
    public static CallEvent joinConference(CallEvent conferenceCall, String peer) {
        return add(peer, false, Instance.Calls.sCalls.get(conferenceCall).conference, Call.State.Established);
    }

    private static CallEvent add(String peer, boolean video, CallEvent conference, Call.State state) {
        CallEvent call = new CallEvent(CallEvent.DIRECTION_INCOMING, peer);
        Instance.Calls.Record record = new Instance.Calls.Record();
        record.peerVideo = video;
        record.conference = conference == null ? call : conference;
        Instance.Calls.add(call, record);
        Instance.Calls.setState(call, state);
        return call;
    }
}
