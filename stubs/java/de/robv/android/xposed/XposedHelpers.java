/*
 * Stand-in for the Xposed framework's XposedHelpers (a host, not rebuilt here). The head-unit
 * methods the module hooks do not exist on this machine, so findAndHookMethod only records the
 * hook; the start or a test plays the hooked method with callHookedMethod (stand-in only).
 */
package de.robv.android.xposed;

import java.util.ArrayList;
import java.util.List;

public final class XposedHelpers {
    static final class Hook {
        final String className;
        final String methodName;
        final XC_MethodHook callback;

        Hook(String className, String methodName, XC_MethodHook callback) {
            this.className = className;
            this.methodName = methodName;
            this.callback = callback;
        }
    }

    static final List<Hook> hooks = new ArrayList<>();

    private XposedHelpers() {
    }

    /** The last element is the XC_MethodHook; the parameter types before it are not checked here. */
    public static synchronized void findAndHookMethod(String className, ClassLoader classLoader,
            String methodName, Object... parameterTypesAndCallback) {
        // Xposed finds the class and method, throwing if either is missing, and returns an Unhook;
        // a last element that is not an XC_MethodHook throws IllegalArgumentException there,
        // ClassCastException here.
        XC_MethodHook callback = (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1];
        hooks.add(new Hook(className, methodName, callback));
    }

    /**
     * Stand-in only: a call of the hooked method as the framework runs it. The before callbacks
     * run in hooking order (one that sets a result skips the method), then the method, which here
     * just returns {@code result}, then the after callbacks in reverse order. A callback's
     * exception is logged and the call goes on. Returns what the caller of the method would get;
     * {@code args} is the array the callbacks see.
     */
    public static Object callHookedMethod(String className, String methodName, Object thisObject,
            Object result, Object... args) {
        List<XC_MethodHook> callbacks = new ArrayList<>();
        synchronized (XposedHelpers.class) {
            for (Hook hook : hooks) {
                if (hook.className.equals(className) && hook.methodName.equals(methodName)) {
                    callbacks.add(hook.callback);
                }
            }
        }

        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;

        int ran = 0;
        while (ran < callbacks.size() && !param.returnEarly) {
            try {
                callbacks.get(ran).beforeHookedMethod(param);
            } catch (Throwable t) {
                // Xposed clears the result and returnEarly when a before callback throws; here a
                // result it set before throwing stands and skips the method.
                XposedBridge.log(t);
            }
            ran++;
        }
        if (!param.returnEarly) {
            param.setResult(result);
        }
        for (int i = ran - 1; i >= 0; i--) {
            try {
                callbacks.get(i).afterHookedMethod(param);
            } catch (Throwable t) {
                XposedBridge.log(t);
            }
        }
        return param.getResult();
    }

    /** Stand-in only: forgets every recorded hook. */
    public static synchronized void clearHooks() {
        hooks.clear();
    }
}
