/*
 * Rebuilds CameraSettings from a Parcel through its Parcel constructor, and allocates typed arrays
 * for unmarshalling.
 */
package app.camera;

import android.os.Parcel;
import android.os.Parcelable;

final class CameraSettingsCreator implements Parcelable.Creator<CameraSettings>
{
@Override
public CameraSettings createFromParcel(Parcel parcel)
{
  return new CameraSettings(parcel);
}

@Override
public CameraSettings[] newArray(int size) {
  return new CameraSettings[size];
}
}
