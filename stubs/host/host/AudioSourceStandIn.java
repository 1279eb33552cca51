/*
 * Stand-in for the head unit's audio-source service (IAvApService), a host this machine lacks:
 * answers getStatus (code 5) with the source a test or the start sets.
 */
package host;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AudioSourceStandIn extends Binder {
    public static final String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.avapservice.IAvApService";

    public volatile int source = 0;

    public AudioSourceStandIn() {
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 5) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeInt(source);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
