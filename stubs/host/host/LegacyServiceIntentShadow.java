/*
 * Robolectric shadow for the tests and the start (named in robolectric.properties): ContextImpl
 * as Android has it for apps that target an API below 21 (this app targets 19), which may bind a
 * service by its action alone, as MyApplication binds the head-unit services. Robolectric's own
 * shadow refuses every implicit service Intent.
 */
package host;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntentShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        Application application = RuntimeEnvironment.getApplication();
        // Below API 21 Android logs a warning for implicit service Intents; this shadow stays
        // silent.
        if (application == null || application.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            super.validateServiceIntent(service);
    }
}
