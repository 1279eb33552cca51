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
    /** the calls received, e.g. "selectSource(2)", "setLayout(config)", "startVideo()", "showVideo(config)", "hideVideo(config)", "isVideoOn()" */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile boolean on = false;
    public volatile VideoConfig config;

    public VideoStandIn() {
        attachInterface(null, VideoService.DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case VideoService.TRANSACTION_selectSource:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("selectSource(" + data.readInt() + ")");
                break;
            case VideoService.TRANSACTION_setLayout:
            case VideoService.TRANSACTION_hideVideo:
            case VideoService.TRANSACTION_showVideo:
                data.enforceInterface(VideoService.DESCRIPTOR);
                config = data.readInt() != 0 ? VideoConfig.CREATOR.createFromParcel(data) : null;
                if (code == VideoService.TRANSACTION_setLayout) {
                    calls.add("setLayout(config)");
                } else if (code == VideoService.TRANSACTION_hideVideo) {
                    calls.add("hideVideo(config)");
                    on = false;
                } else {
                    calls.add("showVideo(config)");
                    on = true;
                }
                break;
            case VideoService.TRANSACTION_startVideo:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("startVideo()");
                break;
            case VideoService.TRANSACTION_isVideoOn:
                data.enforceInterface(VideoService.DESCRIPTOR);
                calls.add("isVideoOn()");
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
