package com.mathworks.jmi;

import java.io.File;

/**
 * File services of the engine for the tools.
 */
public class MLFileUtils {

    private MLFileUtils() {
    }

    /**
     * Tells the engine that the file was written, so it reads the file's kind again instead of
     * using what it knew of the file before.
     */
    public static void resetFileType(String filename) {
        if (filename != null && Matlab.isMatlabAvailable()) {
            String name = new File(filename).getName();
            int dot = name.lastIndexOf('.');
            final String function = dot > 0 ? name.substring(0, dot) : name;
            new MatlabLooper().postMatlabRequest(new Runnable() {
                public void run() {
                    try {
                        Matlab.mtFeval("clear", new Object[] { function }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** @return true for a program file (.m) */
    public static boolean isMFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".m");
    }

    /** @return true for a data file (.mat) */
    public static boolean isMatFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".mat");
    }

    public static void resetFileType(File file) {
        if (file != null) {
            resetFileType(file.getPath());
        }
    }
}
