/*
 * Stand-in for the Xposed framework's XC_MethodHook (a host, not rebuilt here): the members the
 * module uses. XposedHelpers.callHookedMethod runs a recorded hook's callbacks.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * This param lacks Xposed's method and throwable fields and their getters and setters.
     */
    public static final class MethodHookParam {
        public Object thisObject;
        public Object[] args;
        private Object result;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        /** In a before callback this skips the method, which then returns the given value. */
        public void setResult(Object result) {
            this.result = result;
            returnEarly = true;
        }
    }
}
