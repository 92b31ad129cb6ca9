/*
 * Wraps comparison failures as a ComparisonException. The Exception constructor carries over only
 * the cause's message.
 */
package com.mathworks.toolbox.rptgenxmlcomp.exception;

import com.mathworks.comparisons.exception.ComparisonException;

public class XMLComparisonException extends ComparisonException {

    public XMLComparisonException(Exception e) {
        this(e.getMessage());
    }

    public XMLComparisonException(String message) {
        super(message);
    }

}
