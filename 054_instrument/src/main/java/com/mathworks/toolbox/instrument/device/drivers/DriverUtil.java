package com.mathworks.toolbox.instrument.device.drivers;

/**
 * Helpers for instrument driver files.
 */
public class DriverUtil {

    /**
     * The driver's name as the dialogs list it: the file name of its path, extension kept, so
     * that the folder and the name make the path again.
     */
    public static String parseDriverName(String path) {
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(separator + 1);
    }
}
