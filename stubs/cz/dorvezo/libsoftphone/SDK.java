/*
 * Stand-in for the softphone engine SDK (not served): its build flags.
 */
package cz.dorvezo.libsoftphone;

public class SDK {
    /** Whether the SDK is a debug build. */
    public static boolean debug = false;
}
