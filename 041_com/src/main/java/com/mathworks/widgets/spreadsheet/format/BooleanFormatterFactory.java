/*
 * Builds Boolean formatters that map true and false to a fixed pair of strings. Each call returns
 * a new instance.
 */
package com.mathworks.widgets.spreadsheet.format;

final class BooleanFormatterFactory {
    public static BooleanFormatter getInstance() {
        // The default is the numeric pair, so true prints as 1.
        return getNumericInstance();
    }
    
    public static BooleanFormatter getNumericInstance() {
        return new BooleanFormatterImpl("1", "0");
    }

    public static BooleanFormatter getStringInstance() {
        return new BooleanFormatterImpl("true", "false");
    }

    public static BooleanFormatter getPlusInstance() {
        // False is a single blank, so in the plus format false cells look empty while true cells
        // show +.
        return new BooleanFormatterImpl("+", " ");
    }

    private static class BooleanFormatterImpl implements BooleanFormatter {
        private String fTrueString;
        private String fFalseString;

        private BooleanFormatterImpl(String trueString, String falseString) {
            fTrueString = trueString;
            fFalseString = falseString;
        }

        @Override
        public String format(Boolean b) {
           return b ? fTrueString : fFalseString;
       }
        
        @Override
        public BooleanFormatter getEditingBooleanFormatter() {
            // The same strings are used while editing, so the instance returns itself.
            return this;
        }

        @Override
        public String toString() {
            return "BooleanFormatter: " + fTrueString + '/' + fFalseString;
        }
    }

    private BooleanFormatterFactory() {
    }
}
