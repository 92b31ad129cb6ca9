/*
 * Renders a scalar as display text for a chosen format by looking up a printf pattern in a table
 * whose rows are format keys and whose columns are kinds of value. Integral Numbers skip the table
 * and print whole; other input is mapped to a format key, served from a static cache when it is a
 * real double zero or NaN, and otherwise passed on to doFormat. doFormat classifies the value,
 * measures its decimal magnitude, may switch to an exponent row, and hands the pattern to
 * FormatUtils. The engineering keys bypass the table and go through eng_fcn, which writes
 * exponents in steps of three.
 */
package com.mathworks.widgets.spreadsheet.format;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.data.ComplexFloatingPointScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFloat;

import java.util.HashMap;
import java.util.Locale;

class PrintMat {

    /**
     * Format keys double as row indexes into FTABLE and into the per-column arrays built from it.
     */
    private static final int FORMAT_SHORT    = 0;
    private static final int FORMAT_LONG     = 1;
    private static final int FORMAT_SHORT_E  = 2;
    private static final int FORMAT_LONG_E   = 3;
    private static final int FORMAT_SHORT_G  = 4;
    private static final int FORMAT_LONG_G   = 5;
    private static final int FORMAT_BANK     = 7;
    private static final int FORMAT_SHORT_ENG  = 11;
    private static final int FORMAT_LONG_ENG   = 12;

    /* what to print */

    private static final int TYPE_SHORT_INT   = 0;
    /**
     * Column indexes of FTABLE, one per kind of value; doFormat selects among them by whether the
     * value is whole, fractional, complex or single precision.
     */
    private static final int TYPE_LONG_INT    = 1;
    private static final int TYPE_NON_COMPLEX = 2;
    private static final int TYPE_REAL        = 3;
    private static final int TYPE_IMAG        = 4;
    private static final int TYPE_SINGLE      = 5;
    private static final int TYPE_SINGLE_REAL = 6;
    private static final int TYPE_SINGLE_IMAG = 7;
    private static final int TYPE_SINGLE_UNIX      = 8;
    private static final int TYPE_SINGLE_REAL_UNIX = 9;
    private static final int TYPE_SINGLE_IMAG_UNIX = 10;

    /**
     * Rows are format keys and the eleven columns follow the TYPE_ constants. Patterns with a 'd'
     * conversion make FormatUtils.format truncate a floating-point value to its long part before
     * printing.
     */
    private static final String[][] FTABLE = {
        {
            "%6d",    "%12d",    "%10.4f",    "%9.4f",             "%7.4f",             "%10.4f",      "%9.4f",             "%7.4f",            "%10.4f",      "%9.4f",       "%7.4f"
        },
        {
            "%6d",    "%12d",    "%20.15f",   "%19.15f",           "%18.15f",           "%12.7f",      "%11.7f",            "%10.7f",           "%12.7f",      "%11.7f",      "%10.7f"
        },
        {
            "%6d",    "%12d",    "%13.4e"  ,  "%13.4e",            "%11.4e",            "%13.4e",      "%13.4e",           "%11.4e",          "%12.4e",       "%12.4e",      "%10.4e"
        },
        {
                "%6d",    "%12d",    "%26.15e", "%27.15e",            "%22.15e",           "%17.7e",      "%16.7e",           "%15.7e",          "%16.7e",       "%15.7e",      "%14.7e"
        },
        {
                "%6d",    "%12d",    "%13.5g",  "%13.5g",             "%11.5g",            "%14.5g",      "%13.5g",            "%12.5g",          "%13.5g",       "%12.5g",      "%11.5g"
        },
        {
                "%6d",    "%12d",    "%26.15g", "%27.15g",            "%22.15g",           "%18.8g",      "%15.7g",            "%14.7g",          "%17.8g",       "%14.7g",      "%13.7g"
        },
        {
                "   %08lx%08lx", "   %08lx%08lx",    "   %08lx%08lx",      "   %08lx%08lx",     "   %08lx%08lx",    "", "", "", "", "", ""
        },    // bank format
        {
                " %13.2f",  " %13.2f",                " %13.2f",          " %13.2f",            "",            " %13.2f",      " %13.2f",            "",          " %13.2f",     " %13.2f",     ""
        },
        {   // plus format
                "", "", "", "", "", "", "", "", "", "", ""
        },
        {
                "%6d",    "%12d",      "%13.4e"  ,  "%13.4e", "%11.4e",            "%13.4e",      "%13.4e",           "%11.4e",          "%13.4e",       "%13.4e",      "%10.4e"
        },

        {
                "%6d",    "%12d",      "%10.4f",   "%9.4f",           "%7.4f",             "%10.4f",      "%9.4f",             "%7.4f",            "%10.4f",      "%9.4f",      "%7.4f"
        },
        {   // short eng
                "", "", "", "", "", "", "", "", "", "", ""
        },
        {   // long eng
                "", "", "", "", "", "", "", "", "", "", ""
        }
    };


    /**
     * TABLE_LENGTH is the width of the first row, eleven; the static block uses it as the count of
     * rows it copies, so each array below is indexed by format key 0 to 10.
     */
    private static final int TABLE_LENGTH = FTABLE[0].length;
    /**
     * Each array gathers one FTABLE column row by row, so array[formatKey] gives the pattern for
     * that format and kind of value.
     */
    private static final String[] short_int_format_string         = new String[TABLE_LENGTH];
    private static final String[] long_int_format_string          = new String[TABLE_LENGTH];
    private static final String[] non_complex_format_string       = new String[TABLE_LENGTH];
    private static final String[] complex_real_format_string      = new String[TABLE_LENGTH];
    private static final String[] complex_imag_format_string      = new String[TABLE_LENGTH];
    private static final String[] single_non_complex_string       = new String[TABLE_LENGTH];
    private static final String[] single_complex_real_string      = new String[TABLE_LENGTH];
    private static final String[] single_complex_imag_string      = new String[TABLE_LENGTH];

    /**
     * Shared cache of finished strings filled by format(); it stays small because only real double
     * zeros and NaNs are ever stored.
     */
    private static HashMap<ScalarFormatPair, String> sFormatPairStringHashMap;

    static {
        for (int i=0; i < TABLE_LENGTH; i++) {
            short_int_format_string[i]    = FTABLE[i][0];
            long_int_format_string[i]     = FTABLE[i][1];
            non_complex_format_string[i]  = FTABLE[i][2];
            complex_real_format_string[i] = FTABLE[i][3];
            complex_imag_format_string[i] = FTABLE[i][4];
            // The platform test is made for every row; single-precision values use columns 5 to 7
            // on Windows and columns 8 to 10 elsewhere.
            single_non_complex_string[i]  = PlatformInfo.isWindows() ? FTABLE[i][5] : FTABLE[i][8];
            single_complex_real_string[i] = PlatformInfo.isWindows() ? FTABLE[i][6] : FTABLE[i][9];
            single_complex_imag_string[i] = PlatformInfo.isWindows() ? FTABLE[i][7] : FTABLE[i][10];
        }

        sFormatPairStringHashMap = new HashMap<>();
    }

    private PrintMat() {
        // do nothing constructor
    }

    /**
     * Integral Numbers are printed whole with %d whatever formatId is; Double and Float are
     * wrapped as a ComplexScalar and formatted through the table.
     */
    public static String format(final Number number,
                                final FormatIdentifier formatId) {
        if (!FormatUtils.isFloatingPointType(number)) {
            return FormatUtils.formatAsIntegral(number);
        } else {
            return format(ComplexScalarFactory.valueOf(number), formatId);
        }
    }

    public static String format(final ComplexScalar csd,
                                final FormatIdentifier formatId) {
        return format(csd, getFormatKey(formatId));
    }

    /**
     * Returns the FTABLE row for a format. RATIONAL and PLUS are rejected with
     * IllegalArgumentException, and any identifier not listed yields -1.
     */
    private static int getFormatKey(final FormatIdentifier id) {
        switch (id) {
        case SHORT:     return FORMAT_SHORT;
        case LONG:      return FORMAT_LONG;
        case SHORT_E:   return FORMAT_SHORT_E;
        case LONG_E:    return FORMAT_LONG_E;
        case SHORT_G:   return FORMAT_SHORT_G;
        case LONG_G:    return FORMAT_LONG_G;
        case BANK:      return FORMAT_BANK;
        case SHORT_ENG: return FORMAT_SHORT_ENG;
        case LONG_ENG:  return FORMAT_LONG_ENG;

        case RATIONAL:
        case PLUS:
            throw new IllegalArgumentException("Cannot pass FormatIdentifier " + id + " to format()");

        // Unknown identifier
        default:        return -1;
        }
    }

    /**
     * Cache key pairing a scalar's real part with a format key. equals() only matches keys with
     * the same format key whose values are both zero or both NaN, so it is meaningful only for the
     * values willCache() admits.
     */
    private static class ScalarFormatPair {
        final double value;
        final boolean cache;
        final int formatKey;

        ScalarFormatPair(final ComplexScalar csd, final int formatKey) {
            value = csd.doubleValueReal();
            // Only real ComplexScalarDouble zeros and NaNs are admitted, because equals() treats
            // any other pair of values as unequal, so caching them could never produce a hit.
            cache = (csd instanceof ComplexScalarDouble)
                        && csd.isReal()
                        && (isNaN() || value == 0.0);
            this.formatKey = formatKey;
        }

        @Override public int hashCode() {
            // Adding formatKey separates the same value under different formats; Double.hashCode
            // maps every NaN to one value, so all NaN keys of one format land together as equals()
            // needs.
            return Double.valueOf(value).hashCode() + formatKey;
        }

        public boolean isNaN() {
            return Double.valueOf(value).isNaN();
        }

        public boolean willCache() {
            return cache;
        }

        @Override public boolean equals(final Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof ScalarFormatPair) {
                final ScalarFormatPair other = (ScalarFormatPair) o;
                return formatKey == other.formatKey
                            && (((value == 0.0) && (other.value == 0.0))
                                || (isNaN() && other.isNaN()));
            } else {
                return false;
            }
        }
    }

    /**
     * Values that willCache() rejects skip the lookup, always go to doFormat and are never stored.
     */
    private static String format(final ComplexScalar csd, final int formatKey) {
        // Hashable key for the cache
        final ScalarFormatPair pair = new ScalarFormatPair(csd, formatKey);
        String result = null;

        // Only real double NaN and 0 values are cached.
        if (pair.willCache() && sFormatPairStringHashMap.containsKey(pair)) {
            result = sFormatPairStringHashMap.get(pair);
        }

        if (result == null) {
            result = doFormat(csd, formatKey);
        }

        // The first string computed for a zero or NaN under this format key is kept for later
        // calls.
        if (pair.willCache() && !sFormatPairStringHashMap.containsKey(pair)) {
            sFormatPairStringHashMap.put(pair, result);
        }

        return result;
    }

    /**
     * Picks a table pattern by value kind and magnitude. Example: real double 5.0 is whole, so
     * under FORMAT_SHORT it takes FTABLE[0][0] "%6d"; FormatUtils.format sees a 'd' pattern,
     * prints the long 5, and the trim leaves "5".
     */
    private static String doFormat(final ComplexScalar csd, final int fmt_key) {

        // Engineering keys 11 and 12 are handled before any array lookup, since the copied arrays
        // only cover rows 0 to 10.
        if ((fmt_key == FORMAT_SHORT_ENG) || (fmt_key == FORMAT_LONG_ENG)) {
            return formatEng(csd, fmt_key);
        }

        // fmt_ind is the key plus one, so fmt_ind == 1 below means FORMAT_SHORT; fmt_opt starts as
        // the key itself and becomes the row index.
        int fmt_ind = fmt_key + 1;
        int fmt_opt = fmt_ind - 1;
        final boolean complex = !csd.isReal();
        // v is the largest magnitude among the parts and decides between fixed and exponent rows.
        double v = Math.abs(csd.doubleValueReal());
        if (complex) {
            v = Math.max(v, Math.abs(csd.doubleValueImaginary()));
        }
        int ib = TYPE_REAL;
        if (complex) {
            ib = TYPE_REAL;
        } else {
            // A real value equal to its floor, such as 5.0 or -3.0, counts as whole, and so do
            // infinities; NaN fails the test and counts as fractional.
            if (Math.floor(csd.doubleValueReal()) == csd.doubleValueReal()) {
                ib = TYPE_LONG_INT;
            } else {
                ib = TYPE_NON_COMPLEX;
            }
        }
        int ie;
        if (v == 0.0) {
            ie = 0;
        } else {
            // ie is the decimal exponent truncated toward zero, so 123.4 gives 2, 0.05 gives -1
            // and 0.0005 gives -3.
            ie = (int) Math.log10(v);
        }
        // Magnitudes above 0.001 and below 100 keep the fixed rows; under FORMAT_SHORT a
        // fractional real value below 1000 does too, so 123.4 stays fixed while 1234.5 (ie 3) does
        // not.
        if ((ie >= -2) && (ie <= 1)) {
            ie = 0;
        } else if ((ie == 2) && (fmt_ind == 1) && (ib == TYPE_NON_COMPLEX)) {
            ie = 0;
        }

        if ((ib == TYPE_LONG_INT) && (ie > 8)) {
            // safety valve to prevent large integers from printing in plus format.
            // 9 seems to be about where the integers run together into a monolithic block.
            ib = TYPE_NON_COMPLEX;
        }
        if (fmt_opt == 10) {
            fmt_opt = 0;
        }
        // A nonzero ie moves rows 0 and 1 to the exponent rows 2 and 3 for values not printed as
        // whole. For example, 1234.5 under FORMAT_SHORT ends at FTABLE[2][2] "%13.4e", and the
        // whole value 1e10 has ie 10, is reclassified above, and lands on the same pattern. Other
        // rows keep their index.
        if ((ie != 0) && (fmt_opt < 2) && (ib != TYPE_LONG_INT)) {
            fmt_opt += 2;
        }

        String fmt = "";
        String fmt_imag = "";

        switch (ib) {
        case TYPE_LONG_INT:
            // Whole values use column 0 only under FORMAT_SHORT and column 1 under every other
            // row, so FORMAT_LONG gives "%12d".
            fmt = (fmt_opt == 0) ? short_int_format_string[fmt_opt] : long_int_format_string[fmt_opt];
            break;
        case TYPE_NON_COMPLEX:
            // ComplexScalarFloat values read the platform-chosen single-precision columns, and all
            // others read the double columns.
            fmt = (csd instanceof ComplexScalarFloat) ? single_non_complex_string[fmt_opt] : non_complex_format_string[fmt_opt];
            break;
        case TYPE_REAL:
            // Complex values get separate real and imaginary patterns; FormatUtils prints the
            // imaginary magnitude after " + " or " - " and appends "i".
            if (complex) {
                fmt = (csd instanceof ComplexScalarFloat) ? single_complex_real_string[fmt_opt] : complex_real_format_string[fmt_opt];
                fmt_imag = (csd instanceof ComplexScalarFloat) ? single_complex_imag_string[fmt_opt] : complex_imag_format_string[fmt_opt];
            }
            break;
        default:
            break;
        }


        // Only ComplexScalarDouble and ComplexScalarFloat are formatted; float parts are boxed as
        // Float, so FormatUtils still treats them as floating point, and any other ComplexScalar
        // type throws.
        if (csd instanceof ComplexScalarDouble) {
            final ComplexScalarDouble cdsd = (ComplexScalarDouble) csd;
            if (cdsd.isReal()) {
                return FormatUtils.format(cdsd.doubleValueReal(), fmt).trim();
            } else {
                return FormatUtils.format(cdsd.doubleValueReal(), fmt, cdsd.doubleValueImaginary(), fmt_imag).trim();
            }
        } else if (csd instanceof ComplexScalarFloat) {
            final ComplexScalarFloat cdsf = (ComplexScalarFloat) csd;
            if (cdsf.isReal()) {
                return FormatUtils.format(cdsf.floatValueReal(), fmt).trim();
            } else {
                return FormatUtils.format(cdsf.floatValueReal(), fmt, cdsf.floatValueImaginary(), fmt_imag).trim();
            }
        } else {
            throw new IllegalArgumentException("Unexpected ComplexScalar type received.");
        }
    }

    /**
     * Builds engineering text part by part. For a complex value the imaginary part is formatted
     * from its magnitude with the imaginary patterns, and its sign picks the " + " or " - "
     * joiner. Floating-point scalars use the double eng_fcn and all others the long one.
     */
    private static String formatEng(final ComplexScalar csd, final int fmt_opt) {
        if (csd instanceof ComplexFloatingPointScalar) {
            if (csd.isReal()) {
                return eng_fcn(csd.doubleValueReal(), fmt_opt, false, csd instanceof ComplexScalarFloat).trim();
            } else {
                return FormatUtils.combineRealAndImagStrings(eng_fcn(csd.doubleValueReal(), fmt_opt, false, csd instanceof ComplexScalarFloat).trim(),
                                                eng_fcn(Math.abs(csd.doubleValueImaginary()), fmt_opt, true, csd instanceof ComplexScalarFloat).trim(),
                                                csd.doubleValueImaginary() < 0.0);
            }
        } else {
            if (csd.isReal()) {
                return eng_fcn(csd.longValueReal(), fmt_opt, false).trim();
            } else {
                return FormatUtils.combineRealAndImagStrings(eng_fcn(csd.longValueReal(), fmt_opt, false).trim(),
                                                eng_fcn(Math.abs(csd.longValueImaginary()), fmt_opt, true).trim(),
                                                csd.longValueImaginary() < 0);
            }
        }
    }

    private static String eng_fcn(long val, final int fmt_opt, final boolean imag) {
        long big_value = 1000L;
        final int eshort = fmt_opt - 11; // 0 for short eng, 1 for long eng
        long tempval;
        int exponent = 0;
        String mantissa_string;

        tempval = Math.abs(val);
        if (tempval != 0) {
            if (tempval > 1) {
                for (long bigvalue = 1000L; bigvalue <= tempval; bigvalue *= big_value) {
                    val /= big_value;
                    exponent += 3;
                }
            } else {
                for (long smallvalue = 1; smallvalue > tempval; smallvalue /= big_value) {
                    val *= big_value;
                    exponent -= 3;
                }
            }
        }

        // Short eng probes the mantissa with four decimals and long eng with twelve.
        if (eshort == 0) {
            mantissa_string = String.format(Locale.US, "%.4f", (double) val);
        } else {
            mantissa_string = String.format(Locale.US, "%.12f", (double) val);
        }

        // A probe beginning "1000" scales the mantissa down one more step of 1000, and one
        // beginning "0." scales it up one step, adjusting the exponent by three either way.
        if ((mantissa_string.charAt(0) == '1') && (mantissa_string.charAt(1) == mantissa_string.charAt(2)) && (mantissa_string.charAt(3) == mantissa_string.charAt(2)) && (mantissa_string.charAt(3) == '0')) {
            val /= big_value;
            exponent += 3;
        } else if ((mantissa_string.charAt(0) == '0') && (mantissa_string.charAt(1) == '.')) {
            val *= big_value;
            exponent -= 3;
        }

        StringBuilder wS = null;

        // The width depends on short or long eng, on real or imaginary, and for long eng on the
        // mantissa's digits before the point: below 10 gets 14 decimals, below 100 gets 13, and
        // larger values get 12.
        if (eshort == 0) {
            if (imag) {
                wS = new StringBuilder("%8.4fe");
            } else {
                wS = new StringBuilder("%11.4fe");
            }
        } else if (imag) {
            if (Math.abs(val) < 10) {
                wS = new StringBuilder("%17.14fe");
            } else if (Math.abs(val) < 100) {
                wS = new StringBuilder("%17.13fe");
            } else {
                wS = new StringBuilder("%17.12fe");
            }
        } else {
            if (Math.abs(val) < 10) {
                wS = new StringBuilder("%20.14fe");
            } else if (Math.abs(val) < 100) {
                wS = new StringBuilder("%20.13fe");
            } else {
                wS = new StringBuilder("%20.12fe");
            }
        }

        // The exponent sign is written literally and its magnitude is zero-padded to three digits,
        // so exponent -6 becomes "e-006" and 12 becomes "e+012".
        if (exponent >= 0) {
            wS.append('+');
        } else {
            wS.append('-');
            exponent = -exponent;
        }

        if (val == 0) {
            val = 0;
        }

        if (exponent < 10) {
            wS.append("00%d");
        } else if (exponent < 100) {
            wS.append("0%d");
        } else {
            wS.append("%d");
        }

        // The mantissa is passed as a double because the pattern uses %f.
        return String.format(Locale.US, wS.toString(), (double) val, exponent);
    }

    /**
     * NaN and infinities return fixed text before any scaling. Example under short eng: 12345 is
     * divided once by 1000 to 12.345 with exponent 3, the probe "12.3450" needs no adjustment, and
     * the pattern "%11.4fe+00%d" yields "12.3450e+003" after trimming.
     */
    private static String eng_fcn(double val, final int fmt_opt, final boolean imag, final boolean single) {
        double big_value = 1000.0;

        if (Double.isNaN(val)) {
            return "NaN";
        } else if (val == Double.POSITIVE_INFINITY) {
            return "Inf";
        } else if (val == Double.NEGATIVE_INFINITY) {
            return "-Inf";
        }

        final int eshort = fmt_opt - 11; // 0 for short eng, 1 for long eng
        double tempval;
        int exponent = 0;
        String mantissa_string;

        tempval = Math.abs(val);
        if (tempval != 0) {
            if (tempval > 1) {
                for (double bigvalue = 1000.0; bigvalue <= tempval; bigvalue *= big_value) {
                    val /= big_value;
                    exponent += 3;
                }
            } else {
                // Values below 1 are multiplied by 1000 per step; 0.0005 becomes 0.5 and then 500,
                // with exponent -6.
                for (double smallvalue = 1; smallvalue > tempval; smallvalue /= big_value) {
                    val *= big_value;
                    exponent -= 3;
                }
            }
        }

        if (eshort == 0) {
            mantissa_string = String.format(Locale.US, "%.4f", val);
        } else if (single) {
            mantissa_string = String.format(Locale.US, "%.4f", val);
        } else {
            mantissa_string = String.format(Locale.US, "%.12f", val);
        }

        // sign_offset lets the "1000" probe look past a leading minus. Example: 999.99996 is below
        // 1000, so the loop leaves it alone, but its probe rounds to "1000.0000", so it becomes
        // 0.99999996 with exponent 3 and prints as "1.0000e+003".
        final int sign_offset = (mantissa_string.charAt(0) == '-') ? 1 : 0;
        if ((mantissa_string.charAt(sign_offset) == '1') && (mantissa_string.charAt(sign_offset + 1) == mantissa_string.charAt(sign_offset + 2)) && (mantissa_string.charAt(sign_offset + 3) == mantissa_string.charAt(sign_offset + 2)) && (mantissa_string.charAt(sign_offset + 3) == '0')) {
            val /= big_value;
            exponent += 3;
        } else if ((mantissa_string.charAt(0) == '0') && (mantissa_string.charAt(1) == '.')) {
            val *= big_value;
            exponent -= 3;
        }

        StringBuilder wS = null;

        if (eshort == 0) {

            if (imag) {
                wS = new StringBuilder("%8.4fe");
            } else {
                wS = new StringBuilder("%11.4fe");
            }
        } else if (single) {
            if (imag) {
                if (Math.abs(val) < 10) {
                    wS = new StringBuilder("%9.6fe");
                } else if (Math.abs(val) < 100) {
                    wS = new StringBuilder("%9.5fe");
                } else {
                    wS = new StringBuilder("%9.4fe");
                }
            } else {
                if (Math.abs(val) < 10) {
                    wS = new StringBuilder("%11.6fe");
                } else if (Math.abs(val) < 100) {
                    wS = new StringBuilder("%11.5fe");
                } else {
                    wS = new StringBuilder("%11.4fe");
                }
            }
        } else {
            if (imag) {
                if (Math.abs(val) < 10) {
                    wS = new StringBuilder("%17.14fe");
                } else if (Math.abs(val) < 100) {
                    wS = new StringBuilder("%17.13fe");
                } else {
                    wS = new StringBuilder("%17.12fe");
                }

            } else {
                if (Math.abs(val) < 10) {
                    wS = new StringBuilder("%20.14fe");
                } else if (Math.abs(val) < 100) {
                    wS = new StringBuilder("%20.13fe");
                } else {
                    wS = new StringBuilder("%20.12fe");
                }
            }

        }

        if (exponent >= 0) {
            wS.append('+');
        } else {
            wS.append('-');
            exponent = -exponent;
        }

        if (val == 0) {
            val = 0; // normalize negative zero
        }

        if (exponent < 10) {
            wS.append("00%d");
        } else if (exponent < 100) {
            wS.append("0%d");
        } else {
            wS.append("%d");
        }

        return String.format(Locale.US, wS.toString(), val, exponent);
    }
}
