/*
 * Client access to a remote service with which listener objects are registered and unregistered.
 * asInterface returns the in-process implementation when one is registered under the service
 * token, and otherwise wraps the binder in a proxy. Each proxy call writes the token and the
 * listener's binder, then transacts with its own code, 98 to 101. It rethrows any remote exception
 * and returns the int the service replied with. Passing a binder this way lets the remote side
 * hold a reference to the listener and transact on it.
 */
package app.vehicleinfo;

public interface VehicleInfoManagerService extends android.os.IInterface
{	
	public abstract static class VehicleInfoManagerServiceStub extends android.os.Binder implements app.vehicleinfo.VehicleInfoManagerService
	{
		private static class VehicleInfoManagerServiceProxy implements app.vehicleinfo.VehicleInfoManagerService
		{
			/**
			 * Binder of the remote service. All four proxy calls transact on it, and asBinder
			 * returns it.
			 */
			private android.os.IBinder remote;
			
			VehicleInfoManagerServiceProxy(android.os.IBinder binder)
			{
				this.remote = binder;
			}
		
			@Override
			public int registerBatteryListener(app.vehicleinfo.VehicleBatteryListener listener) throws android.os.RemoteException
			{
				// Both parcels are recycled in finally, so they go back to the pool even when
				// transact or readException throws.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply =  android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
					// A null listener is sent as a null binder rather than failing here. For the
					// listener stub classes, asBinder returns the stub itself, so that Binder
					// object is what travels.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					// The argument layout is the same for all four calls, so only this code (98
					// here) tells the service which operation is meant.
					remote.transact(98, data, reply, 0);
					// The exception header comes first in the reply. A remote failure is rethrown
					// here and readInt is skipped.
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
			public int registerGearListener(app.vehicleinfo.VehicleGearListener listener) throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply =  android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					// Registering the gear listener uses code 101, unlike the battery calls at 98
					// and 99.
					remote.transact(101, data, reply, 0);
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
				return this.remote;
			}
			
			@Override
			public int unregisterBatteryListener(app.vehicleinfo.VehicleBatteryListener listener) throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply =  android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					// Unregistering the battery listener sends the same layout as registering it,
					// under code 99.
					remote.transact(99, data, reply, 0);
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
			public int unregisterGearListener(app.vehicleinfo.VehicleGearListener listener) throws android.os.RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply =  android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					// Code 100 unregisters the gear listener, and its int reply is returned
					// unchanged.
					remote.transact(100, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	
		public static app.vehicleinfo.VehicleInfoManagerService asInterface(android.os.IBinder binder)
		{
			// A null binder yields null, so callers must check it before registering any listener.
			if (binder == null) {
				return null;
			}
			// The lookup succeeds only for a binder in this same process registered under this
			// token, and then calls skip parceling entirely.
			android.os.IInterface iInterface = binder.queryLocalInterface("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService");
			if ((iInterface != null) && ((iInterface instanceof app.vehicleinfo.VehicleInfoManagerService))) {
				return (app.vehicleinfo.VehicleInfoManagerService)iInterface;
			}
			// Any other binder is wrapped in a new proxy on every call to asInterface.
			return new VehicleInfoManagerServiceProxy(binder);
		}
	}
	
	int unregisterGearListener(app.vehicleinfo.VehicleGearListener listener) throws android.os.RemoteException;
	
	int unregisterBatteryListener(app.vehicleinfo.VehicleBatteryListener listener) throws android.os.RemoteException;
	
	int registerGearListener(app.vehicleinfo.VehicleGearListener listener) throws android.os.RemoteException;
	
	int registerBatteryListener(app.vehicleinfo.VehicleBatteryListener listener) throws android.os.RemoteException;
}
