/*
 * Stand-in for the softphone engine SDK (not served): which video streams flow in a call.
 */
package cz.dorvezo.libsoftphone.data;

public class StreamAvailability {
    public final boolean incoming;
    public final boolean outgoing;

    public StreamAvailability(boolean incoming, boolean outgoing) {
        this.incoming = incoming;
        this.outgoing = outgoing;
    }
}
