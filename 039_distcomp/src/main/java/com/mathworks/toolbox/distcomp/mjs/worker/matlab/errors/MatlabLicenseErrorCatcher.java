package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

import com.mathworks.toolbox.distcomp.client.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Catch License Error output from a MATLAB process input stream, caching
 * any errors to be returned from a call to call().
 */
public class MatlabLicenseErrorCatcher implements Callable<String> {
    
    /*
     * The state machine works as follows:  SearchingForStartTokenState checks
     * the output line by line until it finds the Start token.  It then
     * transitions to SearchingForEndTokenState.
     * 
     * SearchingForEndTokenState gets called on a line-by-line basis to collect
     * error text contained within the Start/End tokens, until the End token is
     * found.  At this point, it transitions back to SearchingForStartTokenState.
     * 
     * OutputEndState is a terminal state which is entered once the input has
     * no more lines.
     */
    
    private OutputProcessorState fState;
    /**
     * Every state shares this scanner and inspects the current line with findInLine before call()
     * consumes that line.
     */
    private Scanner fScanner;
    
    /**
     * Create an instance of MatlabLicenseErrorCatcher, setting the InputStream
     * and license error start and end tokens with which this catcher will
     * search for error output.
     * @param inputStream InputStream to search for error output.
     * @param licenseErrorStartPattern The start token.
     * @param licenseErrorEndPattern The end token.
     */
    public MatlabLicenseErrorCatcher(final InputStream inputStream,
                                     final Pattern licenseErrorStartPattern,
                                     final Pattern licenseErrorEndPattern) {
        // Decodes the stream in the platform default charset.
        fScanner = new Scanner(inputStream, Charset.defaultCharset().name());
        fState = new SearchingForStartTokenState(fScanner,
                licenseErrorStartPattern, licenseErrorEndPattern);
    }
    
    @Override
    public String call() {
        final StringBuilder licenseErrorBuilder = new StringBuilder();
        // Example with start pattern START and end pattern END: the lines a, START x, e1, e2, END,
        // b give "e1\ne2\n". The token lines themselves are never kept.
        do {
            if (fScanner.hasNextLine()) {
                // The state changes before the line is read. A start state that matches consumes
                // the token line itself, so the nextLine below returns the line after it.
                fState = fState.nextState();
                final String nextErrorLine = fScanner.nextLine();
                fState.processText(nextErrorLine, licenseErrorBuilder);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Finished scanning for MATLAB errors");
                fState = new OutputEndState();
                // Closing the scanner also closes the input stream, and the loop then ends.
                fScanner.close();
            }
        } while (!(fState instanceof OutputEndState));
        
        return licenseErrorBuilder.toString();
    }
}
