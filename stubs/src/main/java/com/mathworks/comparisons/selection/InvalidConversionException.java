/*
 * Stand-in for the host comparison tool's failure to turn an input into a comparison source
 * (com.mathworks.comparisons.selection.InvalidConversionException).
 */
package com.mathworks.comparisons.selection;

public class InvalidConversionException extends Exception {
    public InvalidConversionException(String message) {
        super(message);
    }
}
