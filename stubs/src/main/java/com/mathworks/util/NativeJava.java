/*
 * Stand-in for the host's native file helper (com.mathworks.util.NativeJava): sets a file
 * read-only ("r") or writable ("w") through java.io.File.
 */
package com.mathworks.util;

import java.io.File;

public final class NativeJava {
    private NativeJava() {
    }

    public static void changeFileAttribute(String path, String attributes) {
        new File(path).setWritable("w".equals(attributes));
    }
}
