/*
 * Stand-in for the host comparison tool's precondition checks (com.mathworks.comparisons.util.Preconditions).
 */
package com.mathworks.comparisons.util;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(String name, T value) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
