package cz.dorvezo.softphone.call;

/**
 * The functions a call offers; only named by the call view's contract.
 */
public class CallFunctions {
}
