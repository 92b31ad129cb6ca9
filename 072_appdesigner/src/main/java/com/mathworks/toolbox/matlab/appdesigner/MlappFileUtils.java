package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Static wrappers over native reads and writes of MLAPP files. Exceptions thrown by the native
 * calls reach callers wrapped in IOException.
 */
public final class MlappFileUtils {
    private MlappFileUtils() {
        // Prevent instantiation of this utility class.
    }

    static {
        // Runs once, at class initialization. A load failure is only logged, so the class still
        // loads. Native calls then throw UnsatisfiedLinkError, an Error, which the catch
        // (Exception) blocks below do not convert.
        try {
            // nativeservices is loaded before nativeappdesigner.
            System.loadLibrary("nativeservices");
            System.loadLibrary("nativeappdesigner");
        } catch (Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Retrieves the code from the MLAPP file.
     *
     * @param file - provides the file from which the code is read.
     * @return - String containing the entire code of the MLAPP file.
     * @throws IOException
     */
    public static String getCode(final File file) throws IOException {
        try {
            // The absolute path is passed so the native side does not depend on the process
            // working directory.
            return nativeReadMlappFileCode(file.getAbsolutePath());
        } catch (final Exception e) {
            // Any failure of the native call is reported as an IOException.
            throw new IOException(e);
        }
    }

    private static native String nativeReadMlappFileCode(String inputMlappFileName);

    /**
     * Writes the code for an App Designer file to the MLAPP identified by file.
     *
     * @param file - provides the file to which the code is written.
     * @param code - the code in String form to write to the MLAPP file
     * @throws IOException
     */
    public static void writeCode(final File file, final String code) throws IOException {
        try {
            nativeWriteMlappFileCode(file.getAbsolutePath(), code);
        } catch (final Exception e) {
            // Any failure of the native call is reported as an IOException.
            throw new IOException(e);
        }
    }

    private static native void nativeWriteMlappFileCode(String inputMlappFileName, String code);

    /**
     * Retrieves the metadata from the MLAPP file.
     *
     * @param file - provides the file from which the metadata is read.
     * @return - Map of key/value pairs of the metadata.
     * @throws IOException
     */
    public static Map<String, Object> readMlappFileMetadata(final File file) throws IOException {
        // Existence is checked first so a missing file gives this message rather than a wrapped
        // native error. getCode and writeCode make no such check.
        if (!file.exists()) {
            throw new IOException("File does not exist.");
        }

        try {
            return nativeReadMlappFileMetadata(file.getAbsolutePath());
        } catch (final Exception e) {
            // Any failure of the native call is reported as an IOException.
            throw new IOException(e);
        }
    }

    private static native Map<String, Object> nativeReadMlappFileMetadata(String inputMlappFileName);

    /**
     * Retrieves the screenshot stored in the MLAPP file.
     *
     * @param file - provides the file from which the screenshot is read.
     * @return - BufferedImage containing the screenshot.
     * @throws IOException
     */
    public static BufferedImage readMlappFileScreenshot(final File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("File does not exist.");
        }

        try {
            // A null array from the native call fails here and is wrapped below. ImageIO.read
            // returns null, not an exception, when no reader recognizes the bytes.
            final byte[] bytes = nativeReadMlappFileScreenshot(file.getAbsolutePath());
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (final Exception e) {
            // Any failure of the native call or decoding is reported as an IOException.
            throw new IOException(e);
        }
    }

    private static native byte[] nativeReadMlappFileScreenshot(String inputMlappFileName);

}
