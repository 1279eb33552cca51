/*
 * Receives one callback carrying a single int from a remote service. The stub is registered under
 * its descriptor at construction, and onTransact validates the token before handing the int to
 * onIgInfoChanged.
 */
package app.vehicleinfo;

public interface VehicleIgListener extends android.os.IInterface
{
	public static abstract class VehicleIgListenerStub extends android.os.Binder implements app.vehicleinfo.VehicleIgListener
	{
		private static final java.lang.String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleIGInformationListener";
		static final int TRANSACTION_onIgInfoChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public VehicleIgListenerStub()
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
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_onIgInfoChanged:
				// A caller that wrote a different interface token causes SecurityException here,
				// before anything is read.
				data.enforceInterface(DESCRIPTOR);
				int ignition = data.readInt();
				this.onIgInfoChanged(ignition);
				break;
			default:
				// Codes other than the descriptor query and the callback are left to Binder, whose
				// boolean is passed back unchanged.
				contTransact = super.onTransact(code, data, reply, flags);
				break;
			}
			return contTransact;
		}
	}

	public abstract void onIgInfoChanged(int ignition);
}
