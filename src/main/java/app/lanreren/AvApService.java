/*
 * Gives a client typed access to a remote status service. asInterface returns the in-process
 * implementation registered under the interface token if there is one, and otherwise a proxy
 * around the binder. The proxy's getStatus sends only the token with transaction code 5. It
 * rethrows any exception the service reported, then returns the int the service wrote, and both
 * parcels are recycled whatever happens.
 */
package app.lanreren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AvApService extends IInterface {
    int getStatus() throws RemoteException;

    public abstract class AvApServiceStub extends Binder implements AvApService {

        private static class AvApServiceProxy implements AvApService {

            private IBinder remote;

            AvApServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply =  Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.avapservice.IAvApService");
                    remote.transact(5, data, reply, 0);
                    // The exception header must be consumed before the int result can be read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static AvApService asInterface(IBinder binder) {
            IInterface iInterface;
            // A null binder gives null, so callers must check it before calling getStatus.
            if (binder == null) {
                return null;
            }
            iInterface = binder.queryLocalInterface("com.mitsubishielectric.ada.appservice.avapservice.IAvApService");
            if (iInterface != null && iInterface instanceof AvApService) {
                return (AvApService) iInterface;
            }
            return new AvApServiceProxy(binder);
        }
    }
}
