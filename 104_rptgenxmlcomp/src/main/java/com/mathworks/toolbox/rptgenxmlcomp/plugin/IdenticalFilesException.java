/*
 * Comparison exception type that passes only a message string to its superclass.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.exception.ComparisonException;

public class IdenticalFilesException extends ComparisonException {
    public IdenticalFilesException(String s) {
        super(s);
    }
}
