/*
 * Receives one callback carrying a single int from a remote service. The constructor attaches the
 * stub under its descriptor. onTransact answers descriptor queries, checks the token on the
 * callback code and forwards the int to onIgnitionChanged.
 */
package app.vehicleinfo;

public interface VehicleIgnitionListener extends android.os.IInterface
{
		public static abstract class VehicleIgnitionListenerStub extends android.os.Binder implements app.vehicleinfo.VehicleIgnitionListener
		{
			private static final java.lang.String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleIgnitionStatusListener";
			static final int TRANSACTION_onIgnitionChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		
			public VehicleIgnitionListenerStub()
			{
				// Lets queryLocalInterface find this object by the descriptor when caller and stub
				// share a process.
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
				case TRANSACTION_onIgnitionChanged:
					// The token check has to come before readInt, because the token sits ahead of
					// the int in the parcel.
					data.enforceInterface(DESCRIPTOR);
					int ignition = data.readInt();
					this.onIgnitionChanged(ignition);
					break;
				default:
					contTransact = super.onTransact(code, data, reply, flags);
					break;
				}
				return contTransact;
			}
		}

	void onIgnitionChanged(int ignition);

}
