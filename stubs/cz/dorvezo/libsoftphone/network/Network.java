/*
 * Stand-in for the softphone engine SDK (not served): the kinds of network it tells apart.
 */
package cz.dorvezo.libsoftphone.network;

public enum Network {
    None, Wifi, Mobile, Other
}
