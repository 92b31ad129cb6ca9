package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.PlatformInfo;

/**
 * This class defines various system architecture supported by the MJS microkernel and the
 * underlying computer information for that architecture.
 */
public enum SystemArchitecture {

    /**
     * The string is the file-system folder name and differs from the constant name, e.g. GLNX64
     * maps to "glnxa64".
     */
    WIN64("win64", true),
    GLNX64("glnxa64", false),
    MACI64("maci64", false),
    MACA64("maca64", false);

    private final boolean fWindows;

    /**
     * The String enum representation of this operating system as used in the file system.
     */
    private final String fArch;

    SystemArchitecture(final String arch, final boolean isWindows) {
        fArch = arch;
        fWindows = isWindows;
    }

    public boolean isWindows() {
        return fWindows;
    }

    /**
     * Get the string representation of this architecture.
     * The returned String representation will be the actual string representation of this
     * architecture as used to create the sub-folders in the MATLAB file system.
     *
     * @return The String representation of this architecture.
     */
    public String toString() {
        // Returns the folder name, not the enum constant name, so valueOf cannot read this output;
        // use fromString.
        return fArch;
    }

    /**
     * Construct a new system architecture from a String.
     *
     * @param str String representation of the architecture.
     * @return The constructed SystemArchitecture from the String.
     * @throws UnsupportedSystemArchitectureException If the string does not correspond to a supported
     * architecture.
     */
    public static SystemArchitecture fromString(final String str) {
        // Exact, case-sensitive match against the folder names: "glnxa64" gives GLNX64, while
        // "GLNX64" throws.
        for (SystemArchitecture architecture : values()) {
            if (architecture.toString().equals(str)) {
                return architecture;
            }
        }
        throw new UnsupportedSystemArchitectureException(str);
    }

    /**
     * Finds the system architecture associated with the local host.
     * If the local system is not using a supported architecture, a RuntimeException will be thrown.
     *
     * @return The system architecture of the machine running the MicroKernel.
     * @throws UnsupportedSystemArchitectureException If the architecture of the local host is not supported.
     */
    public static SystemArchitecture forLocalHost() {
        // The first matching platform check wins. Anything unmatched throws rather than falling
        // back to a default.
        if (PlatformInfo.isWindows64()) {
            return WIN64;
        } else if (PlatformInfo.isLinux64()) {
            return GLNX64;
        } else if (PlatformInfo.isIntelMac64()) {
            return MACI64;
        } else if (PlatformInfo.isAppleSiliconMac64()) {
            return MACA64;
        } else {
            // The exception detail names the OS name, version and architecture from the system
            // properties.
            throw new UnsupportedSystemArchitectureException(String.format("%s %s %s", System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));
        }
    }

    /**
     * Exception indicating that there is no support for the system architecture needed.
     */
    public static final class UnsupportedSystemArchitectureException extends RuntimeException {
        /**
         * Constructs an <code>UnsupportedSystemArchitectureException</code> with a detail
         * for the system configuration.
         *
         * @param systemConfig system configuration not supported
         */
        UnsupportedSystemArchitectureException(final String systemConfig) {
            super("Unsupported System architecture: " + systemConfig);
        }

        private static final long serialVersionUID = 866171114477372110L;
    }
}
