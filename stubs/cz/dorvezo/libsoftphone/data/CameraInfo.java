/*
 * Stand-in for the softphone engine SDK (not served): a camera of the device.
 */
package cz.dorvezo.libsoftphone.data;

import java.util.Objects;

public class CameraInfo {
    public enum Position {
        Front, Back, Unknown
    }

    public final String id;
    public final Position position;

    public CameraInfo(String id, Position position) {
        this.id = id;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraInfo && id.equals(((CameraInfo) o).id) && position == ((CameraInfo) o).position;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, position);
    }
}
