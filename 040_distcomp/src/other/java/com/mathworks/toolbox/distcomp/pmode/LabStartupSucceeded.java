package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.util.PlatformInfo;

/**
 * Indicates that the lab started successfully if this class is returned.
 */
class LabStartupSucceeded implements StartupSucceeded {
    /**
     * Generated serial version.
     */
    private static final long serialVersionUID = -3450921780589358000L;


    /**
     * True if the lab has a 64-bit architecture.
     */
    private boolean fIs64Bit;


    /**
     * Creates a newly initialized message.
     *
     * If the initial startup of the lab was successful, then this message
     * is sent back to whoever requested the startup and includes information
     * about the lab.
     */
    public LabStartupSucceeded() {
        // The architecture is captured on the lab when the message is created, so the receiver
        // learns the lab's platform rather than its own.
        fIs64Bit = PlatformInfo.is64Bit();
    }


    /**
     * Tests if the lab supports 64-bit architectures.
     *
     * @return true if the lab supports 64-bit architectures.
     */
    public boolean supports64Bit() {
        return fIs64Bit;
    }


    /**
     * Generates a string representation of this class.
     * Used for logging purposes.
     *
     * @return A custom format string
     */
    public String toString() {
        // A fixed string, so the 64-bit flag never shows in logs.
        return "LabStartupSucceeded";
    }
}
