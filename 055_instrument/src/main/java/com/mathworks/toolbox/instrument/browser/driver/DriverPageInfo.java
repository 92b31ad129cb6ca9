package com.mathworks.toolbox.instrument.browser.driver;

/**
 * An instrument driver that the driver scan found: its name, type and file.
 */
public class DriverPageInfo {

    private final String name;
    private final String type;
    private final String nameWithPath;

    public DriverPageInfo(String name, String type, String nameWithPath) {
        this.name = name;
        this.type = type;
        this.nameWithPath = nameWithPath;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDriverNameWithPath() {
        return nameWithPath;
    }

    /** Whether a device object made with the driver needs an interface object chosen first. */
    public boolean showDialog() {
        return false;
    }
}
