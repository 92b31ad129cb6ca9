package com.mathworks.instwiz;

import java.io.IOException;

/**
 * Helpers of the install wizard.
 */
public final class WIUtilities {

    private WIUtilities() {
    }

    /**
     * Closes the three standard streams of a finished process.
     */
    public static void closeStreams(Process process) throws IOException {
        try {
            process.getInputStream().close();
            process.getErrorStream().close();
        } finally {
            process.getOutputStream().close();
        }
    }
}
