package com.mathworks.toolbox.distcomp.ui.widget;

import java.util.ResourceBundle;

/**
 * Supported java data types that can be used for conversion.
 */
public enum SupportedDataTypes {

    STRING("TableView.Combobox.StringLabel") {

        @Override
        public String getConvertedValueOrDefault(final String currentValue) {
            // No conversion for strings.
            return currentValue;
        }
    },
    LOGICAL("TableView.Combobox.LogicalLabel") {

        @Override
        public String getConvertedValueOrDefault(final String currentValue) {
            final String valueOfCurrentValue;
            // Matching ignores surrounding spaces and case: " TRUE " gives "true", while "yes",
            // "0" and "" give "false". A null value throws.
            switch (currentValue.trim().toLowerCase()) {
            case "1":
            case "true":
                valueOfCurrentValue = "true";
                break;
                default:       
                    valueOfCurrentValue = "false";
            }
            
            return valueOfCurrentValue;
        }
    },
    NUMBER("TableView.Combobox.NumberLabel") {

        @Override
        public String getConvertedValueOrDefault(final String currentValue) {
            final String newValue;
            // A parseable value is returned unchanged and untrimmed, so "1e3" stays "1e3".
            // Double.valueOf also accepts "NaN" and "Infinity".
            if (isDouble(currentValue)) {
                // Current value is already a valid number
                newValue = currentValue;
            } else if (currentValue.trim().toLowerCase().equals("true")) {
                newValue = "1";
            } else {
                // Anything other than true or a number is 0
                newValue = "0";
            }

            return newValue;
        }
    };


    private final String fDisplayString;

    SupportedDataTypes(final String rbKey) {
        // Each constant loads its label at class initialization, so a missing key fails when the
        // enum is first used.
        fDisplayString = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui").
                                        getString(rbKey);
    }

    @Override
    public String toString() {
        return fDisplayString;
    }

    /**
     * Returns the converted value of the given String or the default value
     * if the given String is invalid.
     * @param currentValue The value to convert.
     * @return The converted value or the default value.
     */
    public abstract String getConvertedValueOrDefault(String currentValue);

    /**
     * Returns whether the given String is a double.
     * @param value The value to check.
     * @return Whether the value can be parsed as a double.
     */
    public static boolean isDouble(String value) {
        boolean isDouble;
        try {
            // Only NumberFormatException is caught; a null value throws NullPointerException out
            // of this method.
            Double.valueOf(value);
            isDouble = true;
        } catch (NumberFormatException e) {
            isDouble = false;
        }
        return isDouble;
    }


}
