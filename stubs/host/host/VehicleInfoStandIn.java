/*
 * Stand-in for the head unit's vehicle-info service (IVehicleInfoManagerApService), a host this
 * machine lacks: keeps the gear and battery listeners registered with codes 98-101 and lets a test
 * or the start fire a gear or battery change to them.
 */
package host;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VehicleInfoStandIn extends Binder {
    public static final String DESCRIPTOR = "com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleInfoManagerApService";

    public final List<IBinder> gearListeners = new CopyOnWriteArrayList<>();
    public final List<IBinder> batteryListeners = new CopyOnWriteArrayList<>();

    public VehicleInfoStandIn() {
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        List<IBinder> list;
        boolean register;
        switch (code) {
            case 98: list = batteryListeners; register = true; break;
            case 99: list = batteryListeners; register = false; break;
            case 100: list = gearListeners; register = false; break;
            case 101: list = gearListeners; register = true; break;
            default: return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        IBinder listener = data.readStrongBinder();
        if (register)
            list.add(listener);
        else
            list.remove(listener);
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }

    public void fireGear(int gear) throws RemoteException {
        for (IBinder listener : gearListeners) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleGearInformationListener");
                data.writeInt(gear);
                listener.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }

    public void fireBattery(long battery, int status) throws RemoteException {
        for (IBinder listener : batteryListeners) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.mitsubishielectric.ada.appservice.vehicleinfomanager.IVehicleBatteryAndVspPulseInformationListener");
                data.writeLong(battery);
                data.writeInt(status);
                listener.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
