package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Utility methods for dealing with mlapp files.
 */
public final class MlappFileUtils
{
    static {
        try {
            // A load failure is only logged, so this class still loads. A later native read or
            // write then throws UnsatisfiedLinkError, which is an Error, passes the Exception
            // catch and is not wrapped in IOException.
            System.loadLibrary("nativeservices");
        }
        catch (Throwable e) {
            Log.logThrowable(e);
        }

    }

    /**
     * Not instantiable
     */
    private MlappFileUtils() {
    }

    /**
     * Return the String code from the input mlapp file
     *
     * @param file mlapp File
     * @return The code stored in the file
     * @throws IOException problem with file, for example file doesn't exist / permissions / ...
     */
    public static String getCode(File file) throws IOException {
        try {
            // Native code gets the absolute path, so relative files resolve against the process
            // working directory.
            return nativeReadMlappFileCode(file.getAbsolutePath());
        } catch (Exception ex) {
            // Any Exception from the native side is wrapped, so callers only need to handle
            // IOException.
            throw new IOException(ex);
        }
    }

    /**
     * Writes code to mlappFile.
     *
     * @param mlappFile The mlappFile to modify
     * @param code The code to write into the file.
     * @throws IOException problem with file, for example file doesn't exist / permissions / ...
     */
    public static void writeCode(File mlappFile, String code) throws IOException {
        try {
            // Writing goes through the same native library as reading.
            nativeWriteMlappFileCode(mlappFile.getAbsolutePath(), code);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    // Native code
    private static native String nativeReadMlappFileCode(String absolutePath);
    private static native void nativeWriteMlappFileCode(String absolutePath, String code);
}
