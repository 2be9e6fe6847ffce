/*
 * Stand-in for the softphone engine SDK (not served): whether the device has a network.
 */
package cz.dorvezo.libsoftphone.network;

public enum Network {
    None, Connected
}
