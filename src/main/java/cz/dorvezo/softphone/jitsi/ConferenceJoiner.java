package cz.dorvezo.softphone.jitsi;

/**
 * Interface to join the conference. Usually this interface implementation will be passed to {@link JitsiFragment}
 * to attach with the join button.
 */

public interface ConferenceJoiner
{
	/**
	 * JitsiFragment calls this only with three non-empty values.
	 */
	void join(String displayName, String email, String conference);
}
