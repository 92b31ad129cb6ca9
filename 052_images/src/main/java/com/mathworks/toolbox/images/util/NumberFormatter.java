package com.mathworks.toolbox.images.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A utility class for formatting numbers in a standard and consistent manner
 * across the application display areas. Use the factory methods to obtain
 * the type of formatter appropriate for the use case.
 */
public abstract class NumberFormatter {
    /**
     * Every caller shares one instance of each formatter. The java.text formats they hold are not
     * synchronized, so concurrent use needs outside locking.
     */
    private static final NumberFormatter sIntegerFormatter =
						new IntegerFormatter();
    private static final NumberFormatter sDoubleFormatter =
						new DoubleFormatter();
    private static final NumberFormatter sEngineeringFormatter =
						new EngineeringFormatter();
    private static final NumberFormatter sMapFormatter = new MapFormatter();

    /**
     * Private constructor
     */
    private NumberFormatter() {
    }

    /**
     * Formats the given double value.
     *
     * @param _value the double value to format
     */
    public abstract String format(double _value);

    /**
     * Formats the given integer value.
     *
     * @param _value the integer value to format
     */
    public abstract String format(int _value);

    /**
     * Provides a NumberFormatter for formatting primitive integers.
     */
    public static NumberFormatter getIntegerFormatter() {
        return sIntegerFormatter;
    }

    /**
     * Provides a NumberFormatter for formatting primitive doubles
     */
    public static NumberFormatter getDoubleFormatter() {
        return sDoubleFormatter;
    }

    /**
     * Provides a NumberFormatter for formatting very large or very small
     * numbers in engineering notation.
     */
    public static NumberFormatter getEngineeringFormatter() {
        return sEngineeringFormatter;
    }

    /**
     * Provides a NumberFormatter for formatting primitive doubles that
     * represent map values
     */
    public static NumberFormatter getMapFormatter() {
        return sMapFormatter;
    }

    /**
     * Formatter implementation to provide the integer type representation.
     */
    private static class IntegerFormatter extends NumberFormatter {
        /**
         * Default-locale format, so the decimal separator follows the locale. Doubles keep up to
         * three fraction digits, e.g. 1234.5678 gives "1234.568".
         */
        private NumberFormat sIntegerFormat = NumberFormat.getInstance();

        /**
         * Private constructor. Applies relevant formatting configuration
         */
        private IntegerFormatter() {
            // no grouping separators
            sIntegerFormat.setGroupingUsed(false);
        }

        public String format(double _value) {
            return sIntegerFormat.format(_value);
        }

        public String format(int _value) {
            return sIntegerFormat.format(_value);
        }
    }

    /**
     * Formatter implementation to provide the floating point type
     * representation
     */
    private static class DoubleFormatter extends NumberFormatter {
        /**
         * The field is static but configured in the constructor. The single instance built when
         * NumberFormatter loads applies the settings before any call.
         */
        private static final DecimalFormat sDoubleFormat = new DecimalFormat();

        /**
         * Private constructor. Applies relevant formatting configuration
         */
        private DoubleFormatter() {
            // always include the decimal, even for integers
            sDoubleFormat.setDecimalSeparatorAlwaysShown(true);
            // no grouping separators
            sDoubleFormat.setGroupingUsed(false);
            // at least one integer digit, before the decimal point
            sDoubleFormat.setMinimumIntegerDigits(1);
            // at least one fraction digit, after the decimal point
            sDoubleFormat.setMinimumFractionDigits(1);
        }

        public String format(double _value) {
            // Always at least one fraction digit, e.g. 3 gives "3.0".
            return sDoubleFormat.format(_value);
        }

        public String format(int _value) {
            // Every int is exact as a double, so ints get the same output as doubles.
            return format((double)_value);
        }
    }

    /**
     * Formatter implementation for formatting very large or very small numbers
     * in engineering notation
     */
    private static class EngineeringFormatter extends NumberFormatter {
        /**
         * A maximum of three integer digits keeps the exponent a multiple of three. One integer
         * digit plus one fraction digit gives two significant digits, e.g. 1500 gives "1.5E3".
         */
        private static final DecimalFormat sScientificNotationFormat =
                                                    new DecimalFormat(
                                                                "##0.0E0");

        /**
         * Private constructor. Applies relevant formatting configuration.
         */
        private EngineeringFormatter() {
            // always show decimal
            sScientificNotationFormat.setDecimalSeparatorAlwaysShown(true);
        }

        public String format(double _value) {
            return sScientificNotationFormat.format(_value);
        }

        public String format(int _value) {
            return format((double)_value);
        }
    }

    /**
     * Exactly two decimal places for map values, e.g. 3.14159 gives "3.14" and 2 gives "2.00".
     */
    private static class MapFormatter extends NumberFormatter {
        private static final DecimalFormat sMapFormat = new DecimalFormat();

        private MapFormatter() {
            sMapFormat.setDecimalSeparatorAlwaysShown(true);
            sMapFormat.setGroupingUsed(false);
            sMapFormat.setMinimumIntegerDigits(1);
            sMapFormat.setMinimumFractionDigits(2);
            sMapFormat.setMaximumFractionDigits(2);
        }

        public String format(double _value) {
            // Treat tiny round-off values as zero so they don't show up
            // as -0.00.
            if (Math.abs(_value) < 1e-14) {
                _value = 0.0;
            }

            return sMapFormat.format(_value);
        }

        public String format(int _value) {
            // Ints pass the round-off check unchanged, since any nonzero int is at least 1 in
            // size.
            return format((double)_value);
        }
    }
}
