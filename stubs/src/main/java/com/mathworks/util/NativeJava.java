package com.mathworks.util;

/*
 * Stand-in for the host's native window library class com.mathworks.util.NativeJava (not in any
 * part). Called members only: the native library is absent, so callers take their Java paths.
 */
public class NativeJava {
    public static boolean nativeLibraryExists() {
        return false;
    }
}
