/*
 * Stand-in for the host comparison tool's merge failure with a message for the user
 * (com.mathworks.comparisons.merge.MergeMessageException).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.exception.ComparisonException;

public class MergeMessageException extends ComparisonException {
    public MergeMessageException(String message) {
        super(message);
    }
}
