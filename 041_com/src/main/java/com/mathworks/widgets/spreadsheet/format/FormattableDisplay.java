package com.mathworks.widgets.spreadsheet.format;

/**
 * <p>This interface should be implemented by components that display formatted
 * data.
 */
public interface FormattableDisplay {

    /**
     * Sets the format used by the FormattableDisplay.
     * @param format The FormatIdentifier to use
     */
    public void setFormat(final FormatIdentifier format);

    /**
     * Gets the FormatIdentifier currently used by the FormattableDisplay.
     * @return The FormatIdentifier currently used by the FormattableDisplay.
     */
    public FormatIdentifier getFormat();
}
