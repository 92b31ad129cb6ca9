package com.mathworks.util;

/*
 * Stand-in for the host library class com.mathworks.util.DeleteOnExitShutdownInitializer (not in
 * any part). Called members only. The host trims the JVM's delete-on-exit list of files that are
 * gone; this JVM keeps that list itself, so there is nothing to filter.
 */
public class DeleteOnExitShutdownInitializer {
    public static void filterDeleteOnExitList() {
    }
}
