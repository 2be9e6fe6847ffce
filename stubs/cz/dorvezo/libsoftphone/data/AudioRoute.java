/*
 * Stand-in for the softphone engine SDK (not served): an audio route, named by the call view's contract only.
 */
package cz.dorvezo.libsoftphone.data;

public enum AudioRoute {
}
