/*
 * Receives one callback from a remote service carrying a frame int, an optional Bundle and a
 * validity int. The stub registers itself under its descriptor on construction. onTransact checks
 * the caller's token, unpacks the three values in order and calls onFcanData, which subclasses
 * implement.
 */
package app.vehicleinfo;

public interface VehicleFcanListener extends android.os.IInterface
	{
		public static abstract class VehicleFcanListenerStub extends android.os.Binder implements app.vehicleinfo.VehicleFcanListener
		{
			private static final java.lang.String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleFcanInformationListener";
			static final int TRANSACTION_onFcanData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
			
			public VehicleFcanListenerStub()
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
				case TRANSACTION_onFcanData:
					data.enforceInterface(DESCRIPTOR);
					int frame = data.readInt();
					android.os.Bundle fcanBundle = null;
					// A presence flag comes before the Bundle. A value of 0 means null was sent
					// and no Bundle bytes follow, and any other value means the Bundle is read
					// next.
					if (data.readInt() != 0)
					{
						fcanBundle =  android.os.Bundle.CREATOR.createFromParcel(data);
					}
					// This is read after the Bundle's bytes, so it lines up only if the flag
					// matched what the sender wrote.
					int fcanValid = data.readInt();
					this.onFcanData(frame, fcanBundle, fcanValid);
					break;
				default:
					contTransact = super.onTransact(code, data, reply, flags);
					break;
				}
				return contTransact;
			}
		}

		public abstract void onFcanData(int frame, android.os.Bundle fcanBundle, int fcanValid);
}
