package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Initial state for the Error Catcher.  No error output can be processed
 * until the Start token has been identified.
 */
public class SearchingForStartTokenState implements OutputProcessorState {

    private final Scanner fScanner;
    
    /** Pattern that denotes the start of an error message. */
    private final Pattern fLicenseStartPattern;
    
    private final Pattern fLicenseEndPattern;
    
    /**
     * Construct an instance of a SearchingForStartTokenState.
     * @param scanner Scanner over the output stream.
     * @param licenseStartPattern The start token.
     * @param licenseEndPattern The end token.
     */
    public SearchingForStartTokenState(final Scanner scanner,
            final Pattern licenseStartPattern,
            final Pattern licenseEndPattern) {
        this.fScanner = scanner;
        this.fLicenseStartPattern = licenseStartPattern;
        this.fLicenseEndPattern = licenseEndPattern;
    }
    
    /**
     * If we find that the Start token has been hit, we transition to
     * SearchingForEndTokenState so that we can process, otherwise we ignore the
     * line, and remain in SearchingForStartTokenState.
     */
    @Override
    public OutputProcessorState nextState() {
        // Only the current line is searched. When nothing matches, the scanner position is
        // unchanged and call() reads the whole line.
        final String foundText = fScanner.findInLine(fLicenseStartPattern);
        if (foundText != null) {
            @SuppressWarnings("unused") // We're throwing this text away
            final String restOfLine = fScanner.nextLine();
            return new SearchingForEndTokenState(fScanner, fLicenseStartPattern, fLicenseEndPattern);
        } else {
            // Lines outside a start/end pair are dropped by processText.
            return this;
        }
    }

    /**
     * We don't do any error processing in this state.
     * @param newInput Line of output to process.
     * @param outputErrorBuilder Cache of the error text found.
     */
    @Override
    public void processText(final String newInput,
            final StringBuilder outputErrorBuilder) {
       /* 
        * We don't do any error processing in this state, so we can leave the
        * scanner alone.
        */
    }

}
