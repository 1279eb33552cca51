/*
 * Binder client for a remote video manager. asInterface turns an IBinder into a VideoService, and
 * each Proxy method writes the interface token and its arguments into pooled Parcels, makes the
 * transaction and reads the reply. The three methods that take a VideoConfig share sendConfig and
 * differ only in the transaction code. Every call blocks the calling thread until the remote side
 * answers, and a remote failure comes back as an exception from readException.
 */
package app.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of the head unit's video manager service, with only the calls MyService makes. The tree
 * gives no transaction codes for this service: they are numbered in declaration order from
 * FIRST_CALL_TRANSACTION, as AIDL numbers them.
 */
public interface VideoService extends IInterface {
    String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.videomanager.IVideoManagerApService";
    /**
     * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for selectSource to 6 for isVideoOn;
     * reordering these constants changes which call the remote side runs.
     */
    int TRANSACTION_selectSource = IBinder.FIRST_CALL_TRANSACTION + 0;
    int TRANSACTION_setLayout = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_hideVideo = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_showVideo = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_startVideo = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_isVideoOn = IBinder.FIRST_CALL_TRANSACTION + 5;

    // MyService passes 2 for the camera
    void selectSource(int source) throws RemoteException;

    void setLayout(VideoConfig config) throws RemoteException;

    void hideVideo(VideoConfig config) throws RemoteException;

    void showVideo(VideoConfig config) throws RemoteException;

    void startVideo() throws RemoteException;

    boolean isVideoOn() throws RemoteException;

    public abstract class Stub extends Binder implements VideoService {

        private static class Proxy implements VideoService {

            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void selectSource(int source) throws RemoteException {
                // Both parcels come from the pool and are returned in finally, so they are
                // recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(source);
                    // Flag 0 makes this a two-way call, so transact waits for the reply.
                    remote.transact(TRANSACTION_selectSource, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before any result is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLayout(VideoConfig config) throws RemoteException {
                sendConfig(TRANSACTION_setLayout, config);
            }

            @Override
            public void hideVideo(VideoConfig config) throws RemoteException {
                sendConfig(TRANSACTION_hideVideo, config);
            }

            @Override
            public void showVideo(VideoConfig config) throws RemoteException {
                sendConfig(TRANSACTION_showVideo, config);
            }

            @Override
            public void startVideo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_startVideo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVideoOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isVideoOn, data, reply, 0);
                    reply.readException();
                    // The answer follows the exception header as an int, and any non-zero value
                    // means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // A parcelable is preceded by a presence flag, as in the camera client.
            private void sendConfig(int code, VideoConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null config is sent as the single int 0 with no fields, so the remote side
                    // must check this flag before reading; a non-null config sends 1 followed by
                    // the seven VideoConfig ints.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. A binder living in this process hands back its own
         * VideoService directly; any other binder gets a new Proxy on every call.
         */
        public static VideoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof VideoService) {
                return (VideoService) iInterface;
            }
            return new Proxy(binder);
        }
    }
}
