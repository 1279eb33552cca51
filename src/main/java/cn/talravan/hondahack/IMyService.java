package cn.talravan.hondahack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the service. Each method is one transaction code, and Stub and Proxy must
 * agree on the code, the argument order and the interface token.
 */
public interface IMyService
extends IInterface
{
    public abstract int add(int paramInt1, int paramInt2)
            throws RemoteException;

    public abstract boolean applyOption(int paramInt, boolean paramBoolean)
            throws RemoteException;

    public abstract void configure(int keyCode, int keyState)
            throws RemoteException;

    public abstract boolean isReady()
            throws RemoteException;

    public abstract boolean isStarted()
            throws RemoteException;

    public abstract void setEnabled(boolean enabled)
            throws RemoteException;

    public abstract void setMode(String s, int i);

    /**
     * Service-side base class. It decodes incoming transactions and hands them to the abstract
     * methods implemented in this process.
     */
    public static abstract class Stub
            extends Binder
            implements IMyService
    {
        public Stub()
        {
            // Registers this object under the descriptor so asInterface can find it locally
            // instead of wrapping it in a Proxy.
            attachInterface(this, "cn.talravan.hondahack.IMyService");
        }

        /**
         * Returns null for a null binder. Returns the local object itself when the caller shares
         * the process, and otherwise a Proxy that marshals each call.
         */
        public static IMyService asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface("cn.talravan.hondahack.IMyService");
            if ((localIInterface != null) && (localIInterface instanceof IMyService)) {
                return (IMyService)localIInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Every handled case checks the interface token first. It then reads arguments in exactly
         * the order the Proxy writes them, and writes the no-exception marker before any result.
         */
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException
        {
            // Interface descriptor query
            if (paramInt1 == INTERFACE_TRANSACTION)
            {
                paramParcel2.writeString("cn.talravan.hondahack.IMyService");
                return true;
            }
            // Codes are 1 setEnabled, 2 setMode, 3 isReady, 4 applyOption, 5 configure, 6 add and
            // 7 isStarted. Changing a code on one side only breaks every caller.
            switch (paramInt1)
            {
                case 1:
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    // Booleans travel as ints, and any nonzero value reads as true.
                    setEnabled(paramParcel1.readInt() != 0);
                    paramParcel2.writeNoException();
                    return true;
                case 2:
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    setMode(paramParcel1.readString(), paramParcel1.readInt());
                    paramParcel2.writeNoException();
                    return true;
                case 3:
                {
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    boolean ready = isReady();
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(ready ? 1 : 0);
                    return true;
                }
                case 4:
                {
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    // Java evaluates arguments left to right, so the first int is the option and
                    // the second is the flag, matching the Proxy's write order.
                    boolean result = applyOption(paramParcel1.readInt(), paramParcel1.readInt() != 0);
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5:
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    configure(paramParcel1.readInt(), paramParcel1.readInt());
                    paramParcel2.writeNoException();
                    return true;
                case 6:
                {
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    // The same ordering rule applies here: the first int read becomes paramInt1.
                    int i = add(paramParcel1.readInt(), paramParcel1.readInt());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(i);
                    return true;
                }
                case 7:
                {
                    paramParcel1.enforceInterface("cn.talravan.hondahack.IMyService");
                    boolean started = isStarted();
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(started ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
            }
        }

        /**
         * Client side, used when the service lives in another process. Each method fills a request
         * parcel, calls transact and reads the reply.
         */
        private static class Proxy
                implements IMyService
        {
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public int add(int paramInt1, int paramInt2)
                    throws RemoteException
            {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    localParcel1.writeInt(paramInt1);
                    localParcel1.writeInt(paramInt2);
                    // Flag 0 makes this a two-way call, so transact waits for the reply.
                    this.remote.transact(6, localParcel1, localParcel2, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    localParcel2.readException();
                    return localParcel2.readInt();
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void setEnabled(boolean enabled)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                int i = 0;
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    // True is sent as 1 and false as 0, mirroring the Stub's nonzero check.
                    if (enabled) {
                        i = 1;
                    }
                    localParcel1.writeInt(i);
                    this.remote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public boolean applyOption(int paramInt, boolean paramBoolean)
                    throws RemoteException
            {
                boolean bool = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    localParcel1.writeInt(paramInt);
                    localParcel1.writeInt(paramBoolean ? 1 : 0);
                    this.remote.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    paramInt = localParcel2.readInt();
                    if (paramInt != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Hands back the underlying remote binder, not the proxy object.
                return this.remote;
            }

            public void configure(int keyCode, int keyState)
                    throws RemoteException
            {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    localParcel1.writeInt(keyCode);
                    localParcel1.writeInt(keyState);
                    this.remote.transact(5, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    return;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public boolean isStarted()
                    throws RemoteException
            {
                boolean bool = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    this.remote.transact(7, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    int i = localParcel2.readInt();
                    if (i != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public boolean isReady()
                    throws RemoteException
            {
                boolean bool = false;
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try
                {
                    localParcel1.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    this.remote.transact(3, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    int i = localParcel2.readInt();
                    if (i != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void setMode(String s, int i)
            {
                // The proxy does not forward this call to the remote side
                throw new UnsupportedOperationException();
            }
        }
    }
}
