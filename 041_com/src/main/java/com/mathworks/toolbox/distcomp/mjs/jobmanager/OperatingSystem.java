package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Operating system information, which MJS uses for submit-time operating system
 * compatibility testing. In this context, compatibility exists only if the
 * operating systems are identical.
 * <p>
 * The data for each operating system represent values from <tt>computer</tt>.
 */
public enum OperatingSystem {
    
    /**
     * Linux 64-bit.
     */
    LINUX("GLNXA64"),
    /**
     * Windows 64-bit.
     */
    WINDOWS("PCWIN64"),
    /**
     * Mac 64-bit.
     */
    MAC("MACI64");
    
    private final String fComputerMLType;
    
    private OperatingSystem(String computerMLType) {
        fComputerMLType = computerMLType;
    }
    
    /**
     * Matching is exact and case-sensitive, for example "GLNXA64" gives LINUX. An unknown or null
     * name throws IllegalArgumentException.
     */
    public static OperatingSystem fromName(String name) {
        for (OperatingSystem o : values()) {
            if (o.fComputerMLType.equals(name)) {
                return o;
            }
        }
        throw new IllegalArgumentException("Unsupported platform: " + name);
    }
    
    public String getComputerMLType() {
        return fComputerMLType;
    }
}
