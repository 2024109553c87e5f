/*
 * A stateless singleton proxy handler that passes each call's proxy, method and arguments to
 * ProxyInvoker.invoke, then always returns null.
 */
package app.filter.correlation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class LoggingInvocationHandler implements InvocationHandler {

    private LoggingInvocationHandler() {
    }

    public static final LoggingInvocationHandler INSTANCE = new LoggingInvocationHandler();

    @Override
    public final Object invoke(Object proxy, Method method, Object[] params) {
        ProxyInvoker.invoke(proxy, method, params);
        return null;
    }
}
