package com.mathworks.toolbox.shared.computils.exceptions;

import java.awt.Component;

/**
 * Modal dialog box used to show error messages from Java exceptions.
 */
public class ExceptionDialog extends ErrorDialog
{
    public ExceptionDialog(Exception e, Component parentComponent)
    {
        // The raw exception message is used with no HtmlPolicy, and it may be null.
        super(e.getMessage(), parentComponent);
    }
    
    public ExceptionDialog(Exception e)
    {
        super(e.getMessage());
    }
    
    // Return an exception handler that generates an exception dialog.
    public static ExceptionHandler generateDialogExceptionHandler() {
        // Every call to handle opens a new dialog parented to the desktop main frame.
        return new ExceptionHandler() {
            @Override
            public void handle(Exception e) { new ExceptionDialog(e).show(); }
        };
    }
}
