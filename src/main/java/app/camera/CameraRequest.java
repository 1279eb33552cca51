/*
 * Wraps a camera id as a Parcelable for a binder call; writeToParcel writes that one int and
 * nothing else, so the reading side must read exactly one int.
 */
package app.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request half of CameraApService.configure, made from the camera id (0 = rear).
 */
public class CameraRequest implements Parcelable {
    int cameraId;

    public CameraRequest(int cameraId) {
        this.cameraId = cameraId;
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
