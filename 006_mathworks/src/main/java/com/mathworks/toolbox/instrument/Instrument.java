package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.PreferenceFile;

/**
 * Base of the instrument objects (the interface objects GPIB, VISA, serial, TCP/IP, UDP,
 * Bluetooth, I2C and the device objects). This holds what its callers built so far use: the
 * platform and separators, the instrument preferences, each object's action (callback) switches,
 * and the installation data and GPIB adaptor type that ToolboxInitializer passes on once the
 * licence check has passed.
 */
public abstract class Instrument {

    /** The platform: 0 on Windows, 1 elsewhere. */
    public static final int platform =
        System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? 0 : 1;

    public static final String LINESEP = System.getProperty("line.separator");

    public static final String FILESEP = System.getProperty("file.separator");

    /** The preference file of the instrument tools (for example the last save folder). */
    private static final PreferenceFile preferenceFile = new PreferenceFile("instrumentprefs.xml");

    /** Installation data; 0 until the licence check has passed. */
    private static double install;

    /** The GPIB adaptor type the engine reported. */
    private static String gpibDllType = "";

    /**
     * One entry per action type (ActionQueue's order): 0 while the action's callback is enabled,
     * nonzero once it failed and was disabled.
     */
    public int[] enabledCallbacks = new int[8];

    public static PreferenceFile getPreferenceFile() {
        return preferenceFile;
    }

    public static void updateInstall(double value) {
        install = value;
    }

    public static void updateGpipDllType(String type) {
        gpibDllType = (type == null) ? "" : type;
    }
}
