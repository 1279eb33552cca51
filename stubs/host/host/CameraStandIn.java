/*
 * Stand-in for the head unit's camera service (ICameraAPService), a host this machine lacks:
 * answers the codes the app's client sends (13 select camera, 14 layer, 15 configure,
 * 57 isRecording, 153 isSupported) and keeps what it was told.
 */
package host;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraStandIn extends Binder {
    public static final String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.camera.ICameraAPService";

    /** the calls received, e.g. "selectCamera(0)", "setLayer(1)", "configure(0, 0)" */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile int cameraId = -1;
    public volatile int layer = -1;
    public volatile boolean recording = false;

    public CameraStandIn() {
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 13:
                data.enforceInterface(DESCRIPTOR);
                cameraId = data.readInt();
                calls.add("selectCamera(" + cameraId + ")");
                reply.writeNoException();
                return true;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                layer = data.readInt();
                calls.add("setLayer(" + layer + ")");
                reply.writeNoException();
                return true;
            case 15: {
                data.enforceInterface(DESCRIPTOR);
                // CameraRequest and CameraSettings each write their camera id after a presence flag
                int request = data.readInt() != 0 ? data.readInt() : -1;
                int settings = data.readInt() != 0 ? data.readInt() : -1;
                calls.add("configure(" + request + ", " + settings + ")");
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case 57:
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                reply.writeNoException();
                reply.writeInt(recording ? 1 : 0);
                return true;
            case 153:
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
