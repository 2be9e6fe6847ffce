package cz.dorvezo.softphone.message.data;

import android.os.Parcel;
import android.os.Parcelable;

import cz.dorvezo.util.MediaType;

import java.io.File;

/**
 * A picked or captured media file: its bucket (folder), path or URI, MediaStore id, type and
 * orientation.
 */
public class GalleryItem implements Parcelable {
    private final String mBucket;
    private final String mPath;
    private final long mId;
    private final MediaType mMediaType;
    private final String mMimeType;
    private int mOrientation;
    private boolean mPathIsUri;

    public GalleryItem(String bucket, String path, long id, MediaType mediaType, String mimeType) {
        mBucket = bucket;
        mPath = path;
        mId = id;
        mMediaType = mediaType;
        mMimeType = mimeType;
    }

    /**
     * @param kind 1 for a JPEG image, 2 for an MP4 video, as the capture writes them
     */
    public static GalleryItem createGalleryItem(File file, int kind, MediaType mediaType) {
        return new GalleryItem(file.getParentFile().getName(), file.getAbsolutePath(), 0, mediaType,
                kind == 2 ? "video/mp4" : "image/jpeg");
    }

    public String getPath() {
        return mPath;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * @param pathIsUri whether the path is a content URI rather than a file path
     */
    public void setPathIsUri(boolean pathIsUri) {
        mPathIsUri = pathIsUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBucket);
        dest.writeString(mPath);
        dest.writeLong(mId);
        dest.writeString(mMediaType.name());
        dest.writeString(mMimeType);
        dest.writeInt(mOrientation);
        dest.writeInt(mPathIsUri ? 1 : 0);
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            GalleryItem item = new GalleryItem(in.readString(), in.readString(), in.readLong(),
                    MediaType.valueOf(in.readString()), in.readString());
            item.mOrientation = in.readInt();
            item.mPathIsUri = in.readInt() != 0;
            return item;
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
