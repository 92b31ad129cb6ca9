/*
 * Maps the output format strings given to control commands onto enum constants.
 */
package com.mathworks.toolbox.distcomp.control;

public enum OutputFormat {
    TEXT_OUTPUT("text"), //$NON-NLS-1$
    JSON_OUTPUT("json"); //$NON-NLS-1$

    private final String fOutputString;

    private OutputFormat(final String outputString) { fOutputString = outputString; }

    /**
     * Matching is exact and case-sensitive. "json" gives JSON_OUTPUT, but "JSON" or null matches
     * no constant and throws IllegalArgumentException.
     */
    public static OutputFormat fromString(final String outputString) {
        for (final OutputFormat format : values()) {
            if (format.fOutputString.equals(outputString))
                return format;
        }

        throw new IllegalArgumentException(String.format("%s is not a supported output format", outputString)); //$NON-NLS-1$
    }

}
