/*
 * Receives one callback from a remote service over binder, carrying a long and an int. The stub
 * registers itself under its descriptor when constructed. onTransact checks the token of an
 * incoming call, unpacks the two values and hands them to onBatteryVspPulse, which subclasses
 * implement.
 */
package app.vehicleinfo;

public interface VehicleBatteryListener extends android.os.IInterface
{
	/**
	* Local-side IPC implementation stub class.
	*/
	public static abstract class VehicleBatteryListenerStub extends android.os.Binder implements app.vehicleinfo.VehicleBatteryListener
	{
		private static final String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleBatteryAndVspPulseInformationListener";
		static final int TRANSACTION_onBatteryVspPulse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		/**
		* Construct the stub at attach it to the interface.
		*/
		public VehicleBatteryListenerStub() {
			// Registering here makes queryLocalInterface return this object inside the same
			// process.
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
			case TRANSACTION_onBatteryVspPulse:
				// enforceInterface throws SecurityException if the caller wrote a different token,
				// so the handler never runs.
				data.enforceInterface(DESCRIPTOR);
				// Reads must follow the sender's write order: the long first, then the int.
				long battery = data.readLong();
				int status = data.readInt();
				this.onBatteryVspPulse(battery, status);
				break;
			default:
				contTransact = super.onTransact(code, data, reply, flags);
			}
			return contTransact;
		}
	}
	
	void onBatteryVspPulse(long battery, int status);
}
