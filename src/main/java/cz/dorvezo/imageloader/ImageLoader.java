package cz.dorvezo.imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Loads images through Glide for the screen it was made for.
 */
public class ImageLoader {
    private final RequestManager mRequestManager;

    public ImageLoader(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return mRequestManager.asBitmap();
    }
}
