/*
 * Proxy invocation handler that answers every call with null, whatever the method or arguments;
 * the private constructor leaves INSTANCE as its only instance.
 */
package app.roi.spectral;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class NullInvocationHandler implements InvocationHandler {

  public static final NullInvocationHandler INSTANCE = new NullInvocationHandler();

  private NullInvocationHandler() {
    super();
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    invokeNull(proxy, method, args);
    return null;
  }

  private static Object invokeNull(Object proxy, Method method, Object[] args) {
    return null;
  }
}
