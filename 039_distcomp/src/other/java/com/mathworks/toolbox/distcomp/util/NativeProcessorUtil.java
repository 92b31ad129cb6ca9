/*
 * Entry point for a child JVM: it writes the processor count to standard output and exits with 0
 * on success, or with 1 when the lookup or the write fails.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.services.SystemServices;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the number of processors of the local machine to standard output.
 */
public class NativeProcessorUtil {

    /**
     * @param args optional list of arguments
     */
    public static void main(String... args) {

        DataOutputStream out = new DataOutputStream(System.out);
        try {
            final int procCount;
            try {
                procCount = SystemServices.getNumberOfProcessors();
            } catch (Throwable t) {
                t.printStackTrace();
                final String errorMsg = "Failed to get number of processors.";
                out.writeChars(errorMsg);
                System.exit(1);
                return;
            }
            // The four-byte big-endian int must come first, because the reading side uses readInt;
            // the text after it is not read.
            out.writeInt(procCount);
            out.writeChars("Trying to send back " + procCount);
            out.flush();
            // PrintStream hides write errors, so checkError is the only way to detect a failed
            // write here.
            if (System.out.checkError()) {
                System.exit(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

}
