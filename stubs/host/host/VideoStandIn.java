/*
 * Stand-in for the head unit's video manager service (IVideoManagerApService), a host this machine
 * lacks: answers the codes of app.video.VideoService, keeps whether the video is on and what it was
 * told.
 */
package host;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.video.VideoConfig;
import app.video.VideoService;

public class VideoStandIn extends Binder {
    /** the calls received, e.g. "a(2)", "a(config)", "d()", "c(config)", "b(config)", "b()" */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile boolean on = false;
    public volatile VideoConfig config;

    public VideoStandIn() {
        attachInterface(null, VideoService.DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case VideoService.TRANSACTION_a_int:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("a(" + data.readInt() + ")");
                break;
            case VideoService.TRANSACTION_a_config:
            case VideoService.TRANSACTION_b_config:
            case VideoService.TRANSACTION_c_config:
                data.enforceInterface(VideoService.DESCRIPTOR);
                config = data.readInt() != 0 ? VideoConfig.CREATOR.createFromParcel(data) : null;
                if (code == VideoService.TRANSACTION_a_config) {
                    calls.add("a(config)");
                } else if (code == VideoService.TRANSACTION_b_config) {
                    calls.add("b(config)");
                    on = false;
                } else {
                    calls.add("c(config)");
                    on = true;
                }
                break;
            case VideoService.TRANSACTION_d:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("d()");
                break;
            case VideoService.TRANSACTION_b:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("b()");
                reply.writeNoException();
                reply.writeInt(on ? 1 : 0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }
}
