/*
 * Turns a Boolean into text and supplies a formatter for editing.
 */
package com.mathworks.widgets.spreadsheet.format;

interface BooleanFormatter {
    public String format(Boolean b);

    public BooleanFormatter getEditingBooleanFormatter();
}
