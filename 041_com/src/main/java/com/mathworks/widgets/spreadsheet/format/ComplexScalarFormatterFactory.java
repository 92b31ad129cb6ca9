/*
 * Maps each FormatIdentifier to a complex scalar formatter. Plus and rational use their own
 * formatters. Every other format uses one general formatter that keeps the identifier and a
 * decimal separator. That formatter sends floating-point scalars through PrintMat and then swaps
 * '.' for the separator. Integral scalars skip PrintMat and use their own integral text. The bank
 * format first reduces a complex value to its real part.
 */
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.widgets.spreadsheet.data.ComplexIntegralScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarByte;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFloat;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarInteger;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarLong;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarShort;

public final class ComplexScalarFormatterFactory {
    public static ComplexScalarFormatter getInstance(FormatIdentifier fd) {
        // Uses '.' as the separator, so the PrintMat text is returned unchanged.
        return getInstance(fd, '.');
    }

    public static ComplexScalarFormatter getInstance(FormatIdentifier fd, char decimalSeparator) {
        switch (fd) {
            case SHORT: 
                return new GEBestFormatter(FormatIdentifier.SHORT, decimalSeparator);
            case LONG:
                return new GEBestFormatter(FormatIdentifier.LONG, decimalSeparator);
            case SHORT_E: 
                return new GEBestFormatter(FormatIdentifier.SHORT_E, decimalSeparator);
            case LONG_E: 
                return new GEBestFormatter(FormatIdentifier.LONG_E, decimalSeparator);
            case SHORT_G:
                return new GEBestFormatter(FormatIdentifier.SHORT_G, decimalSeparator);
            case LONG_G: 
                return new GEBestFormatter(FormatIdentifier.LONG_G, decimalSeparator);
            case SHORT_ENG:
                return new GEBestFormatter(FormatIdentifier.SHORT_ENG, decimalSeparator);
            case LONG_ENG:
                return new GEBestFormatter(FormatIdentifier.LONG_ENG, decimalSeparator);
            case PLUS:
                // Plus and rational formatters are built without the decimal separator.
                return new PlusFormatter();
            case RATIONAL:
                return new RationalFormatter();
            case BANK:
                return new GEBestFormatter(FormatIdentifier.BANK, decimalSeparator);
            // Any constant not named above is rejected here rather than getting a general
            // formatter.
            default:
                throw new IllegalArgumentException("ComplexScalarFormatFactory cannot acccept " + fd);
        }
    }

    /**
     * Get an instance of the default complex scalar formatter.
     * 
     * @return formatter for {@link FormatIdentifier#SHORT}
     */
    public static ComplexScalarFormatter getInstance() {
        return getInstance(FormatIdentifier.SHORT);
    }

    private static class GEBestFormatter implements ComplexScalarFormatter {
        private final FormatIdentifier fFormatIdentifier;
        private final char fDecimalSeparator;

        protected GEBestFormatter(FormatIdentifier fd, char decimalSeparator) {
            fFormatIdentifier = fd;
            fDecimalSeparator = decimalSeparator;
        }

        @Override
        public final String format(ComplexScalar cs) {
            ComplexScalar numObj;
            // Bank shows only the real part, so a complex value such as 3+4i is rebuilt as the
            // real scalar 3 before formatting.
            if (fFormatIdentifier == FormatIdentifier.BANK && !cs.isReal()) {
                numObj = deriveRealCSFromCS(cs);
            } else {
                numObj = cs;
            }
            // Integral scalars ignore both the format identifier and the separator. Their text
            // comes only from formatAsIntegral, so a short 5 prints the same in short and long
            // formats.
            if (FormatUtils.isFloatingPointType(numObj)) {
                return PrintMat.format(numObj, fFormatIdentifier).replace('.', fDecimalSeparator);
            }
            else {
                return ((ComplexIntegralScalar)numObj).formatAsIntegral();
            }
        }

        @Override
        public final String format(Number number) {
            // Plain numbers always go through PrintMat, whatever their type.
            return PrintMat.format(number, fFormatIdentifier).replace('.', fDecimalSeparator);
        }

        @Override
        public final String toString() {
            return "ComplexScalarFormatter: " + fFormatIdentifier.getName() + ')';
        }

        @Override
        public final ComplexScalarFormatter getEditingComplexScalarFormatter() {
            // The editing formatter comes from getEditorIdentifier, so short becomes long and bank
            // becomes long. It is built through the one-argument getInstance, which uses '.'.
            return getInstance(fFormatIdentifier.getEditorIdentifier());
        }

        @Override
        public String getName() {
            return fFormatIdentifier.getName();
        }

        /**
         * Builds a real scalar of the same concrete type from the real part. For integer types it
         * casts longValueReal back to that type's width. Any other type yields null.
         */
        private static ComplexScalar deriveRealCSFromCS(final ComplexScalar cs) {
            if (cs instanceof ComplexScalarDouble) {
                return ComplexScalarDouble.valueOf(cs.doubleValueReal());
            }
            else if (cs instanceof ComplexScalarFloat) {
                return ComplexScalarFloat.valueOf((float)cs.doubleValueReal());
            }
            else if (cs instanceof ComplexScalarLong) {
                return ComplexScalarLong.valueOf(cs.longValueReal());
            }
            else if (cs instanceof ComplexScalarInteger) {
                return ComplexScalarInteger.valueOf((int)cs.longValueReal());
            }
            else if (cs instanceof ComplexScalarByte) {
                return ComplexScalarByte.valueOf((byte)cs.longValueReal());
            }
            else if (cs instanceof ComplexScalarShort) {
                return ComplexScalarShort.valueOf((short)cs.longValueReal());
            }
            return null;
        }
    }

    /**
     * The private constructor keeps the factory from being instantiated.
     */
    private ComplexScalarFormatterFactory() {
    }
}
