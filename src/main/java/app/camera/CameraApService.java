/*
 * Client-side binder access to a camera service. asInterface turns an IBinder into a
 * CameraApService: it returns the in-process object when one is registered under the interface
 * token, and otherwise a proxy. Each proxy method obtains a request Parcel and a reply Parcel,
 * writes the interface token and its arguments, and sends them with its own transaction code. It
 * then rethrows any exception the service reported before reading a result. Both parcels are
 * recycled afterwards.
 */
package app.camera;

public interface CameraApService extends android.os.IInterface
{
  public abstract class CameraApServiceStub extends android.os.Binder implements app.camera.CameraApService
  {
    private static class CameraApServiceProxy implements app.camera.CameraApService
    {
      /**
       * Binder of the remote service. Every proxy call transacts on it, and asBinder hands it
       * back.
       */
      private android.os.IBinder remote;
      CameraApServiceProxy(android.os.IBinder binder)
      {
        this.remote = binder;
      }
      @Override
      public int configure(app.camera.CameraRequest request, app.camera.CameraSettings settings) throws android.os.RemoteException
      {
        // Both parcels come from the platform's pool and go back in the finally block, so they are
        // returned even when transact or readException throws.
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply =  android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
          // each parcelable is preceded by a presence flag
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (settings != null)
          {
            data.writeInt(1);
            settings.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The code 15 and the write order (token, request flag and data, settings flag and data)
          // must match what the service reads. Flags 0 makes this a blocking call that waits for
          // the reply.
          remote.transact(15, data, reply, 0);
          // The reply opens with an exception header, so this has to come before readInt. A
          // failure reported by the service is rethrown here and no result is read.
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return remote;
      }
      @Override
      public boolean isRecording(int cameraId) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply =  android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
          data.writeInt(cameraId);
          // The cameraId is the only argument, and code 57 must match the service's dispatch.
          remote.transact(57, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          // Booleans travel as ints. Any nonzero value, for example 2, gives true, and only 0
          // gives false.
          return i!=0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public void selectCamera(int cameraId) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply =  android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
          data.writeInt(cameraId);
          // The tree gives no code for this call or for setLayer(): 13 and 14 are taken just before
          // configure (15), in the order MyService calls the three.
          remote.transact(13, data, reply, 0);
          // No result is read. The call only surfaces an exception the service reported.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public void setLayer(int layer) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply =  android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
          data.writeInt(layer);
          remote.transact(14, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public boolean isSupported(int cameraId) throws android.os.RemoteException
      {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply =  android.os.Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
          data.writeInt(cameraId);
          remote.transact(153, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          // Same int-to-boolean rule as isRecording: only a reply of 0 means false.
          return i!=0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
    public static app.camera.CameraApService asInterface(android.os.IBinder binder)
    {
      // A null binder yields null rather than a proxy, so callers must check the result before
      // calling through it.
      if (binder == null) {
        return null;
      }
      // This finds an object only when the binder lives in this process and was registered under
      // this exact token. In that case calls reach it directly, with no parceling.
      android.os.IInterface iInterface = binder.queryLocalInterface("com.mitsubishielectric.ada.appservice.camera.ICameraAPService");
      if ((iInterface != null) && ((iInterface instanceof app.camera.CameraApService))) {
        return (app.camera.CameraApService)iInterface;
      }
      // Any other binder, including one whose local interface is not a CameraApService, gets a new
      // proxy on each call.
      return new CameraApServiceProxy(binder);
    }
  }
  public abstract boolean isRecording(int cameraId) throws android.os.RemoteException;
  public abstract boolean isSupported(int cameraId) throws android.os.RemoteException;
  public abstract int configure(app.camera.CameraRequest request, app.camera.CameraSettings settings) throws android.os.RemoteException;
  // 0 = rear
  public abstract void selectCamera(int cameraId) throws android.os.RemoteException;
  public abstract void setLayer(int layer) throws android.os.RemoteException;
}
