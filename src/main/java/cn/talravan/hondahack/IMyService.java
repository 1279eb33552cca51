/*
 * Defines a Binder IPC contract between processes. A client calls Stub.asInterface with an IBinder
 * and gets back either the local Stub implementation or a Proxy. The Proxy packs each call into a
 * Parcel with the interface token and a transaction code, then sends it with transact. On the
 * receiving side, Stub.onTransact checks the token, unpacks the arguments in the same order, calls
 * the implementation and writes the result back. Both sides must agree on the descriptor string,
 * the codes 1 to 7 and the order of arguments, so any change must be made on both. Booleans cross
 * as ints: 0 is false and any other value is true.
 */
package cn.talravan.hondahack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyService
extends IInterface
{
    public abstract int add(int a, int b)
            throws RemoteException;

    public abstract boolean applyOption(int option, boolean flag)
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

    public static abstract class Stub
            extends Binder
            implements IMyService
    {
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process finds it, which asInterface depends on.
            attachInterface(this, "cn.talravan.hondahack.IMyService");
        }

        public static IMyService asInterface(IBinder binder)
        {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if (binder == null)
            {
                return null;
            }
            // When the binder lives in this process, this returns the Stub itself and calls skip
            // parcel marshalling entirely.
            IInterface iin = binder.queryLocalInterface("cn.talravan.hondahack.IMyService");
            if ((iin != null) && (iin instanceof IMyService)) {
                return (IMyService)iin;
            }
            // Otherwise the binder belongs to another process, and every call goes through
            // transact on the wrapped binder.
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes 1 to 7 here must match the numbers each Proxy method passes to transact; a true
         * return means the call was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Interface descriptor query
            if (code == INTERFACE_TRANSACTION)
            {
                // This query carries no interface token, so it is answered before any
                // enforceInterface check.
                reply.writeString("cn.talravan.hondahack.IMyService");
                return true;
            }
            // Any other code falls to the default branch and Binder's own handling.
            switch (code)
            {
                case 1:
                    // enforceInterface throws a SecurityException when the caller's token differs
                    // from this descriptor, so mismatched clients are rejected before any argument
                    // is read.
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    // Proxy.setEnabled writes 1 or 0, but any non-zero value is read as true.
                    setEnabled(data.readInt() != 0);
                    // writeNoException must come before any result value, because the Proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    // The string is read before the int, so a sender must write them in that
                    // order.
                    setMode(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                {
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    boolean ready = isReady();
                    reply.writeNoException();
                    // For example, a ready value of true goes out as the int 1 and is turned back
                    // into true by Proxy.isReady.
                    reply.writeInt(ready ? 1 : 0);
                    return true;
                }
                case 4:
                {
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    // Java evaluates arguments left to right, so the first int read is option and
                    // the second becomes flag when it is non-zero. This matches the write order in
                    // Proxy.applyOption.
                    boolean result = applyOption(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5:
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    // keyCode is read first and keyState second, the same order that
                    // Proxy.configure writes them.
                    configure(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 6:
                {
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    // The same ordering rule applies here: the first int read becomes a.
                    int i = add(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                }
                case 7:
                {
                    data.enforceInterface("cn.talravan.hondahack.IMyService");
                    boolean started = isStarted();
                    reply.writeNoException();
                    reply.writeInt(started ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not handled above fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
                implements IMyService
        {
            /**
             * Handle to the binder in the other process; every method sends its transaction
             * through it.
             */
            private IBinder remote;

            Proxy(IBinder binder)
            {
                this.remote = binder;
            }

            public int add(int a, int b)
                    throws RemoteException
            {
                // Both parcels come from a pool, and the finally block recycles them even if
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    data.writeInt(a);
                    data.writeInt(b);
                    // A flags value of 0 makes this a two-way call that waits for the remote
                    // onTransact to finish and fill the reply.
                    this.remote.transact(6, data, reply, 0);
                    // readException rethrows locally any exception the remote side wrote in place
                    // of writeNoException.
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setEnabled(boolean enabled)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    if (enabled) {
                        // The flag is sent as 1 for true and stays 0 for false.
                        i = 1;
                    }
                    data.writeInt(i);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean applyOption(int option, boolean flag)
                    throws RemoteException
            {
                boolean bool = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    data.writeInt(option);
                    data.writeInt(flag ? 1 : 0);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Any non-zero reply counts as true, mirroring how Stub encodes the result.
                    if (reply.readInt() != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public void configure(int keyCode, int keyState)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    data.writeInt(keyCode);
                    data.writeInt(keyState);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isStarted()
                    throws RemoteException
            {
                boolean bool = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    // No arguments follow the token; the reply carries only the started flag as an
                    // int.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isReady()
                    throws RemoteException
            {
                boolean bool = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("cn.talravan.hondahack.IMyService");
                    // Code 3 matches the isReady branch in onTransact.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        bool = true;
                    }
                    return bool;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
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
