package com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors;

import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Collects lines until the end pattern is found. Every line it processes is appended with a
 * trailing newline.
 */
public class SearchingForEndTokenState implements OutputProcessorState {

    
    private final Scanner fScanner;
    
    /** Pattern that denotes the end of an error message. */
    private final Pattern fLicenseEndPattern;
    
    private final Pattern fLicenseStartPattern;
    
    /**
     * Construct an instance of a SearchingForEndTokenState.
     * @param scanner Scanner over the output stream.
     * @param licenseStartPattern The start token.
     * @param licenseEndPattern The end token.
     */
    public SearchingForEndTokenState(final Scanner scanner,
                                        final Pattern licenseStartPattern,
                                        final Pattern licenseEndPattern) {
        this.fScanner = scanner;
        this.fLicenseStartPattern = licenseStartPattern;
        this.fLicenseEndPattern = licenseEndPattern;
    }
    
    /**
     * If we find that the end token has been hit, we transition to
     * SearchingForStartTokenState so that we can process to find the
     * next output.
     * Otherwise, we remain in SearchingForEndTokenState and process the text
     * we have been called to process.
     */
    @Override
    public OutputProcessorState nextState() {
        // findInLine searches only the unread part of the current line. On a match it moves past
        // the token; with no match the position stays put.
        final String foundText = fScanner.findInLine(fLicenseEndPattern);
        if (foundText != null) {
            return new SearchingForStartTokenState(fScanner, fLicenseStartPattern,
                    fLicenseEndPattern);
        } else {
            // There is no end token on this line, so processText appends it and this instance
            // handles the next line.
            return this;
        }
    }

    /**
     * Append the line of output to the cached error text.
     * @param newInput Line of output to process.
     * @param cachedMatlabErrorText Cache of the error text found.
     */
    @Override
    public void processText(final String newInput,
            final StringBuilder cachedMatlabErrorText) {
        cachedMatlabErrorText.append(newInput);
        cachedMatlabErrorText.append("\n");
    }
}
