package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.rmi.Remote;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The remote interfaces of a class: every interface that it or a superclass implements and that
 * extends Remote. A peer RMI proxy implements these and no other.
 */
final class RemoteInterfaces {

    private final Set<Class<?>> fInterfaces = new LinkedHashSet<>();

    RemoteInterfaces(final Class<?> remoteClass) {
        for (Class<?> c = remoteClass; c != null; c = c.getSuperclass()) {
            for (final Class<?> i : c.getInterfaces()) {
                if (Remote.class.isAssignableFrom(i)) {
                    fInterfaces.add(i);
                }
            }
        }
    }

    Class<?>[] toClassArray() {
        return fInterfaces.toArray(new Class<?>[0]);
    }
}
