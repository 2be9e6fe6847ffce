package cz.dorvezo.util;

/**
 * The app's permission groups and the GUI around denied permissions.
 */
public class Permissions {
}
