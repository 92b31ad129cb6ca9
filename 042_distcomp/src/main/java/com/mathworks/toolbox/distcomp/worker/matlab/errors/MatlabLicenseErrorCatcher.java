package com.mathworks.toolbox.distcomp.worker.matlab.errors;

import com.mathworks.toolbox.distcomp.client.PackageInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Scans a process's output line by line through a chain of states and collects the text
 * between the error start and end patterns.
 */
public class MatlabLicenseErrorCatcher implements Callable<String> {

    private OutputProcessorState fState;
    private Scanner fScanner;


    /**
     * The Scanner reads the given stream. call() blocks until a state reaches the end state or the
     * stream hits end of input.
     */
    public MatlabLicenseErrorCatcher(final InputStream processStandardOutputStream, final Pattern errorStartPattern, final Pattern errorEndPattern) {
        fScanner = new Scanner(processStandardOutputStream);
        fState = new SearchingForStartTokenState(fScanner, errorStartPattern, errorEndPattern);
    }

    @Override
    public String call() {
        final StringBuilder builder = new StringBuilder();
        do {
            if (fScanner.hasNextLine()) {
                // The state moves on before each line, so the previous line's processing decides
                // the transition. A line that leads to the end state is still handed to it.
                fState = fState.nextState();
                fState.processText(fScanner.nextLine(), builder);
            } else {
                // We can finish searching because we have reached the end of the process's standard device.
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Finished scanning for MATLAB errors");
                fState = new OutputEndState();
                // Closing the Scanner also closes the process stream. The stream is only closed
                // here, at end of input.
                fScanner.close();
            }
        } while (!(fState instanceof OutputEndState));
        // Empty when no start pattern was seen before the output ended.
        return builder.toString();
    }
}
