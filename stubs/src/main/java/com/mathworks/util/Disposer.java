package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/*
 * Stand-in for the host's util library (com.mathworks.util.Disposer), not served by any registry:
 * disposes an object once, then what was registered to go with it.
 */
public final class Disposer {
    private static final Map<Object, List<Disposable>> sChildren = new IdentityHashMap<>();
    private static final Set<Object> sDisposed = Collections.newSetFromMap(new WeakHashMap<>());

    private Disposer() {
    }

    /** child is disposed when parent is disposed through dispose(parent). */
    public static synchronized void register(Disposable child, Object parent) {
        if (parent != null) {
            sChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
        }
    }

    /** Disposes o (when it is Disposable) and its registered children; null and repeats do nothing. */
    public static void dispose(Object o) {
        List<Disposable> children;
        synchronized (Disposer.class) {
            if (o == null || sDisposed.contains(o)) {
                return;
            }
            sDisposed.add(o);
            children = sChildren.remove(o);
        }
        if (o instanceof Disposable) {
            ((Disposable) o).dispose();
        }
        if (children != null) {
            for (Disposable child : children) {
                dispose(child);
            }
        }
    }
}
