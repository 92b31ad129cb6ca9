/*
 * Loads a platform-specific native library once, when the class initializes, and exposes two
 * native methods that return strings; a load failure aborts class initialization.
 */
package com.mathworks.toolbox.coder;

import com.mathworks.util.PlatformInfo;

public final class CoderAPI {
    static {
        try {
            String lib = PlatformInfo.isWindows() ? "eml" : "mweml";
            System.loadLibrary(lib);
        }
        catch (Throwable t) {
            throw new IllegalStateException("Could not load EML library");
        }
    }

    private CoderAPI()
    {
    }

    public static native String getBuiltinNames();

    public static native String getAutoExtrinsicNames();
}
