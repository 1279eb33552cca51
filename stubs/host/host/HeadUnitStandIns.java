/*
 * Registers the head-unit service stand-ins (audio source, vehicle info, camera, video manager)
 * with Robolectric's ShadowApplication, so that bindService with their action names connects to
 * them. Used by the tests and the start.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import app.video.VideoService;

public final class HeadUnitStandIns {
    public static AudioSourceStandIn audioSource;
    public static VehicleInfoStandIn vehicleInfo;
    public static CameraStandIn camera;
    public static VideoStandIn video;

    /** New stand-ins for the next bindService calls of the application. */
    public static void install(Application application) {
        audioSource = new AudioSourceStandIn();
        vehicleInfo = new VehicleInfoStandIn();
        camera = new CameraStandIn();
        video = new VideoStandIn();
        ShadowApplication shadow = Shadows.shadowOf(application);
        register(shadow, AudioSourceStandIn.DESCRIPTOR, audioSource);
        register(shadow, VehicleInfoStandIn.DESCRIPTOR, vehicleInfo);
        register(shadow, CameraStandIn.DESCRIPTOR, camera);
        register(shadow, VideoService.DESCRIPTOR, video);
    }

    // The app binds each service with an Intent holding only the action, equal to the descriptor.
    static void register(ShadowApplication shadow, String action, IBinder binder) {
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(action),
                new ComponentName("com.mitsubishielectric.ada.appservice", action), binder);
    }
}
