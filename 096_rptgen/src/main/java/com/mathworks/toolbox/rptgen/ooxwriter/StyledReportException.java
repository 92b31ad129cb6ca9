/*
 * Checked exception with a message, thrown for report errors such as missing styles.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

public class StyledReportException extends Exception
{
    public StyledReportException(String message)
    {
        super(message);
    }
}
