package com.mathworks.toolbox.shared.computils.exceptions;

import java.awt.Component;

/*
 * Exception handler which also provides the component used to display
 * exception dialogs.
 *
 */
public interface ViewContext extends ExceptionHandler {
    /**
     * The parent used when this context shows exception dialogs.
     */
    Component getComponent();
}
