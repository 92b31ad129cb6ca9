package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper class to keep track of which methods in a remote object are remote 
 * methods.
 * 
 */
final class RemoteMethods {
    
    /**
     * Map from method to whether or not it is a remote method.
     */
    private ConcurrentHashMap<Method, Boolean> fRemoteMethodCache = new ConcurrentHashMap<>();

    /**
     * @param method a method to check
     * @return whether a method is a remote method. This will consult a cache to 
     * avoid re-reflecting the method
     */
    boolean isRemoteMethod(Method method) {
        // We must ensure that every thread sees the same value, so we use putIfAbsent
        fRemoteMethodCache.putIfAbsent(method, doIsRemoteMethod(method));
        // putIfAbsent keeps the first stored value, so all threads get the same answer even when
        // two compute it at once.
        return fRemoteMethodCache.get(method);
    }

    /**
     * Determine whether a method is remote by checking whether it can throw a 
     * RemoteException.
     * 
     * @param method the method to check
     * @return whether the given method is a remote method.
     */
    private static boolean doIsRemoteMethod(Method method) {
        for (final Class<?> exceptionType : method.getExceptionTypes()) {
            // The direction matters here. This is true when a declared exception is
            // RemoteException or one of its supertypes, so throws IOException or throws Exception
            // also counts. A method declaring only a RemoteException subclass does not.
            if (exceptionType.isAssignableFrom(RemoteException.class)) {
                return true;
            }
        }
        return false;
    }
}
