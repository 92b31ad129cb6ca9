/*
 * Stand-in for the host comparison tool's error (com.mathworks.comparisons.exception.ComparisonException).
 */
package com.mathworks.comparisons.exception;

public class ComparisonException extends Exception {
    public ComparisonException(String message) {
        super(message);
    }

    public ComparisonException(String message, Throwable cause) {
        super(message, cause);
    }

    public ComparisonException(Throwable cause) {
        super(cause);
    }
}
