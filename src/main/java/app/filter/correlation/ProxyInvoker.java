package app.filter.correlation;

import java.lang.reflect.Method;

/**
 * Proxy invocation that ignores the call and returns null
 */
public final class ProxyInvoker {

    /**
     * Ignores proxy, method and arguments; every call yields null.
     */
    public static Object invoke(Object proxy, Method method, Object[] args) {
        return null;
    }
}
