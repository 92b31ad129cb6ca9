/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.mathworks.widgets;

public class ToolTipSourceParentIsNullException extends Exception {
    /**
     * Package-private, so only classes in this package can create it.
     */
    ToolTipSourceParentIsNullException(final String message) {
        super(message);
    }
}
