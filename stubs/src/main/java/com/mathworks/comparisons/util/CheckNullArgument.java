/*
 * Stand-in for the host comparison tool's argument check (com.mathworks.comparisons.util.CheckNullArgument).
 */
package com.mathworks.comparisons.util;

public final class CheckNullArgument {
    private CheckNullArgument() {
    }

    public static void check(Object argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
