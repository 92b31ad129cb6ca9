/*
 * Stand-in for the host comparison tool's container helpers (com.mathworks.comparisons.util.ContainerUtils):
 * a concurrent map sized for the expected number of writing threads.
 */
package com.mathworks.comparisons.util;

import java.util.concurrent.ConcurrentHashMap;

public final class ContainerUtils {
    public enum Concurrency {
        LOW(1),
        MEDIUM(4),
        HIGH(16);

        private final int fLevel;

        Concurrency(int level) {
            fLevel = level;
        }
    }

    private ContainerUtils() {
    }

    public static <K, V> ConcurrentHashMap<K, V> createThreadSafeHashMap(int initialCapacity, Concurrency concurrency) {
        return new ConcurrentHashMap<>(initialCapacity, 0.75f, concurrency.fLevel);
    }
}
