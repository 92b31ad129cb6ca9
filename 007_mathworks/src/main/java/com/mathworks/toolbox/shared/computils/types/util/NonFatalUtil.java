package com.mathworks.toolbox.shared.computils.types.util;

import com.mathworks.toolbox.shared.computils.types.NonFatal;

import java.util.Collection;
import java.util.HashSet;

/**
 * Static checks that sort throwables into fatal and non-fatal by the NonFatal marker.
 */
public class NonFatalUtil {

    /**
     * NonFatal - type for catching exceptions that are non-fatal.
     *
     * See {@link NonFatal}.
     *
     * @param ex a throwable
     * @return true if ex is non-fatal.
     */
    public static boolean isNonFatal(Object ex) {
        return ex instanceof NonFatal;
    }

    /**
     *
     * @param thrown a fatal or non-fatal exception.
     * @return true if throwable's cause is fatal; else false.
     */
    public static boolean hasFatalCause(Throwable thrown) {

        Throwable current = thrown;
        final Collection<Integer> visited = new HashSet<Integer>();
        // Seeding with the starting throwable lets a chain that loops back to it end the walk.
        // Identity hash codes are used, so throwables are compared by object identity and not by
        // equals.
        visited.add(System.identityHashCode(current));

        // Returns false as soon as thrown or any cause is NonFatal; reaching the chain's end or a
        // repeat returns true. thrown must be non-null.
        while (!isNonFatal(current)) {

            current = current.getCause();

            if (current == null) {
                return true;
            } else {
                final int id = System.identityHashCode(current);
                if (visited.contains(id)) {
                    // Defensive against a cycle in the cause chain.
                    return true;
                }
                visited.add(id);
            }
        }
        return false;

    }

}
