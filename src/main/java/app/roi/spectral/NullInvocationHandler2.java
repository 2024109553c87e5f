package app.roi.spectral;

import java.lang.reflect.Method;

public final class NullInvocationHandler2 {

    /**
     * Ignores all its arguments and always returns null.
     */
    public static Object invokeNull(Object proxy, Method method, Object[] args) {
        return null;
    }
}
