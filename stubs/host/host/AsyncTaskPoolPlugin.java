/*
 * Robolectric plugin for the tests and the start (registered in META-INF/services of the test
 * resources). On a unit MyApplication starts once per process; under Robolectric every test
 * creates it anew in the same JVM, and each start leaves its never-ending watchers
 * (DisclaimerWatcher, AmapKiller, on Clarion LogcatMonitor) on AsyncTask.THREAD_POOL_EXECUTOR.
 * That pool has 20 threads plus 5 in reserve, so after about a dozen tests no other AsyncTask
 * would run. Before each test this lifts the pool's thread limit.
 */
package host;

import android.os.AsyncTask;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.concurrent.ThreadPoolExecutor;

public class AsyncTaskPoolPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setMaximumPoolSize(Integer.MAX_VALUE);
    }
}
