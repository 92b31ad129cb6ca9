package com.mathworks.util;

/*
 * Stand-in for the host library's com.mathworks.util.NativeUtil (in no part): the character
 * encoding the engine uses for files, here the JVM's default. Called members only.
 */
public class NativeUtil {

    private NativeUtil() {
    }

    public static String getMatlabCharEncoding() {
        return System.getProperty("file.encoding");
    }
}
