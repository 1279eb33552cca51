/*
 * Receives one callback carrying a single int from a remote service over binder. The constructor
 * registers the stub under its descriptor. onTransact checks the caller's token, reads the int and
 * passes it to onGearChanged.
 */
package app.vehicleinfo;

public interface VehicleGearListener extends android.os.IInterface
{
	public static abstract class VehicleGearListenerStub extends android.os.Binder implements app.vehicleinfo.VehicleGearListener
	{
		private static final java.lang.String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleGearInformationListener";
		
		static final int TRANSACTION_onGearChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public VehicleGearListenerStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		
		
		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}
	
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			boolean contTransact = true;
			switch(code)
			{
			case INTERFACE_TRANSACTION:
				// Answers the framework's descriptor query with the same string the constructor
				// registered.
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_onGearChanged:
				data.enforceInterface(DESCRIPTOR);
				int gear = data.readInt();
				this.onGearChanged(gear);
				break;
			default:
				// Any code not handled above falls back to Binder's own handling, and its result
				// is what gets returned.
				contTransact = super.onTransact(code, data, reply, flags);
				break;
			}
			return contTransact;
		}
	
	}

	public abstract void onGearChanged(int gear);
}
