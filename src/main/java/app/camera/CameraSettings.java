/*
 * Holds the same single int as CameraRequest, but can also be read back: CREATOR and the Parcel
 * constructor rebuild it.
 */
package app.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings half of CameraApService.configure, made from the camera id (0 = rear).
 */
public class CameraSettings implements Parcelable {
    public static final Parcelable.Creator<CameraSettings> CREATOR = new CameraSettingsCreator();

    int cameraId;

    public CameraSettings(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Reads the one int that writeToParcel writes, so any new field must be added to both in the
     * same order.
     */
    CameraSettings(Parcel parcel) {
        this.cameraId = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(cameraId);
    }
}
