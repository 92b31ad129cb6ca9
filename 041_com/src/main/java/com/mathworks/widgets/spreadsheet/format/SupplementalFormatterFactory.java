package com.mathworks.widgets.spreadsheet.format;

/**
 *     
 * <code>SupplementalFormatterFactory</code> provides 
 * statically available <code>Formatter</code>s that are 
 * not generally available.
 *
 */


public class SupplementalFormatterFactory  {

    /**
     * Only static factory methods; no instances.
     */
    private SupplementalFormatterFactory() {}
    
    /**
     * Instances of this type of <code>Formatter</code> format numbers in
     * long g-notation and logical values in a string format.
     * 
     * @return a Formatter that formats numbers and logical values
     * with FormatIdentifier.LONG_G and StringBoolean formats respectively.
     * 
     *  '.' is used as the decimal point.
     */

    public static Formatter getClipboardFormatter() {
        // The period is the fixed decimal separator for this overload.
        return getClipboardFormatter('.');
    }
 

    /**
     * Instances of this type of <code>Formatter</code> format numbers in
     * long g-notation and logical values in a string format.
     * @param decimalPoint the character to be used to represent the decimal separator.
     * @return a Formatter that formats numbers and logical values
     * with FormatIdentifier.LONG_G and StringBoolean formats respectively.
     * 
     */
    
    public static Formatter getClipboardFormatter(char decimalPoint) {
            // Numbers go through LONG_G with the given separator, logical values through the
            // string boolean formatter; a new composite is built on every call.
            return new CompositeFormatter(
                                           ComplexScalarFormatterFactory.getInstance(FormatIdentifier.LONG_G,
                                                                                     decimalPoint), 
                                           BooleanFormatterFactory.getStringInstance());
        } 
}
