/*
 * Checked exception carrying only a message; the report, template and writer classes rethrow
 * failures as it, keeping only the cause's message.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

public class StyledReportException extends Exception {

    public StyledReportException(String message) {
        super(message);
    }

}
