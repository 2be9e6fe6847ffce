/*
 * Stand-in for the softphone engine SDK (not served): a call's security status, named by the call view's contract only.
 */
package cz.dorvezo.libsoftphone.data;

public class SecurityStatus {
}
