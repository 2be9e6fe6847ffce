package cz.dorvezo.softphone.call;

/**
 * What a call screen shows about a call; only named by the call view's contract.
 */
public class CallInfo {
}
