/*
 * Holds seven values that the setters fill and writeToParcel sends over a binder; CREATOR and the
 * Parcel constructor rebuild it on the reading side. A new instance has both flags false and every
 * int 0 until it is set.
 */
package app.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video layout that MyService hands to VideoService: shown flag, second flag, frame rate, split
 * size and position. The meaning of each setter is read from how MyService fills it for the rear
 * camera; the head unit's own names are not in the tree.
 */
public class VideoConfig implements Parcelable {
    boolean enabled;
    boolean flag;
    int fps;
    int width;
    int height;
    int x;
    int y;

    public VideoConfig() {
    }

    VideoConfig(Parcel parcel) {
        // Each boolean arrives as an int, and any non-zero value reads as true, so 1, 2 and -1 all
        // give true.
        enabled = parcel.readInt() != 0;
        flag = parcel.readInt() != 0;
        fps = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        x = parcel.readInt();
        y = parcel.readInt();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * Width and height are stored as given; nothing checks for zero or negative sizes.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Fields go in declaration order; the Parcel constructor reads them back in the same order.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans are written as 1 or 0 because the constructor reads them back with readInt.
        parcel.writeInt(enabled ? 1 : 0);
        parcel.writeInt(flag ? 1 : 0);
        parcel.writeInt(fps);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(x);
        parcel.writeInt(y);
    }

    /**
     * Parcel-reading code uses this to rebuild instances; newArray only makes an empty array of
     * the requested size.
     */
    public static final Parcelable.Creator<VideoConfig> CREATOR = new Parcelable.Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel parcel) {
            return new VideoConfig(parcel);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };
}
