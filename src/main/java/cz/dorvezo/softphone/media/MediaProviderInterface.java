/*
 * Callbacks through which media flow fragments return results, request cropping, retry or discard.
 */
package cz.dorvezo.softphone.media;

import cz.dorvezo.softphone.message.data.GalleryItem;

public interface MediaProviderInterface
{

	void onProvideMedia(GalleryItem[] result);
	void onCropRequested(String mediaPath);
	void onRetryProvider();
	void onDiscard();
}
