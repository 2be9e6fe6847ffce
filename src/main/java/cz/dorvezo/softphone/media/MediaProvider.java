package cz.dorvezo.softphone.media;

import androidx.fragment.app.Fragment;

/**
 * A media fragment (capture result, crop) that hands its outcome to the host activity.
 */
public interface MediaProvider {
    /**
     * @return the host activity, which must implement MediaProviderInterface
     */
    default MediaProviderInterface getInterface() {
        return (MediaProviderInterface) ((Fragment) this).requireActivity();
    }
}
