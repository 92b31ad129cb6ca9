package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Answers the calls on a peer RMI proxy that are not remote (those of Object): two proxies are
 * equal when their invocation handlers are, that is when they stand for the same exported object;
 * the hash code and the text are the handler's.
 */
final class LocalMethodInvocationHandler implements InvocationHandler, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final InvocationHandler handler = Proxy.getInvocationHandler(proxy);
        switch (method.getName()) {
            case "equals":
                final Object other = args[0];
                return other != null && Proxy.isProxyClass(other.getClass())
                        && handler.equals(Proxy.getInvocationHandler(other));
            case "hashCode":
                return handler.hashCode();
            case "toString":
                return "Proxy[" + handler + "]";
            default:
                throw new UnsupportedOperationException("Not a remote method: " + method);
        }
    }
}
