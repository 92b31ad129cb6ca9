/*
 * Stand-in for the host comparison tool's error "the user cancelled" (com.mathworks.comparisons.util.UserCancellationException).
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.exception.ComparisonException;

public class UserCancellationException extends ComparisonException {
    public UserCancellationException(String message) {
        super(message);
    }
}
