/*
 * Builds PolymorphicNumberFormat instances for the display formats named by the FormatSpecifier
 * constants, in VIEW or EDIT mode. getInstance picks a private builder by comparing the specifier
 * by identity. Each builder makes a double, a single and an integer NumberFormat plus the text
 * shown for true and false, then passes them to PolymorphicNumberFormat.getInstance. The numeric
 * formats come from two helpers that wrap a plain number format in an ExponentialFormat.
 * updateFormatKeyToObject and getSupportedFormatStrings share one key order, so an integer key is
 * the index of its format's string.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.data.ExponentialFormat;
import com.mathworks.widgets.spreadsheet.data.PlusFormat;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;
import com.mathworks.widgets.spreadsheet.data.RationalFormat;

import java.text.NumberFormat;

public final class MatlabFormatFactory {
    /**
     * Public aliases for the nested constants, which are package-private inside FormatSpecifier
     * and ModeSpecifier; callers outside the package reach the shared instances through these.
     */
    public static final FormatSpecifier SHORT = FormatSpecifier.SHORT;
    public static final FormatSpecifier SHORT_G = FormatSpecifier.SHORT_G;
    public static final FormatSpecifier SHORT_E = FormatSpecifier.SHORT_E;
    public static final FormatSpecifier SHORT_ENG = FormatSpecifier.SHORT_ENG;
    public static final FormatSpecifier LONG = FormatSpecifier.LONG;
    public static final FormatSpecifier LONG_G = FormatSpecifier.LONG_G;
    public static final FormatSpecifier LONG_E = FormatSpecifier.LONG_E;
    public static final FormatSpecifier LONG_ENG = FormatSpecifier.LONG_ENG;
    public static final FormatSpecifier RAT = FormatSpecifier.RAT;
    public static final FormatSpecifier BANK = FormatSpecifier.BANK;
    public static final FormatSpecifier PLUS = FormatSpecifier.PLUS;
    public static final ModeSpecifier VIEW = ModeSpecifier.VIEW;
    public static final ModeSpecifier EDIT = ModeSpecifier.EDIT;
    /**
     * Named values matching the literals passed below: quantization 1 for plain formats and 3 for
     * eng formats, threshold 10, view precision 4, 15 or 7, and edit precision 7 for single and 15
     * for double.
     */
    private static final int EXP_QUANTIZATION_NORMAL = 1;
    private static final int EXP_QUANTIZATION_EXP = 3;
    private static final int EXP_THRESHHOLD_DEMAND = 10;
    private static final int VIEW_PRECISION_SHORT = 4;
    private static final int VIEW_PRECISION_LONG = 15;
    private static final int VIEW_PRECISION_SINGLE = 7;
    private static final int EDIT_PRECISION_SINGLE = 7;
    private static final int EDIT_PRECISION_DOUBLE = 15;
    /**
     * Same eleven strings in the same order as getSupportedFormatStrings, so index i names the
     * format that updateFormatKeyToObject(i) returns; unlike that method's result, this array is
     * one shared instance.
     */
    static final String[] SUPPORTED_FORMAT_STRINGS = {SHORT.toString(), LONG.toString(), SHORT_E.toString(), LONG_E.toString(), SHORT_G.toString(), LONG_G.toString(), SHORT_ENG.toString(), LONG_ENG.toString(), BANK.toString(), PLUS.toString(), RAT.toString()};

    /**
     * Fixed set of format tokens: the constructor is private and this code creates only the eleven
     * instances below, which is what lets getInstance compare them with ==. toString gives the
     * token text, for example "short g" or "+".
     */
    public static class FormatSpecifier {
        static final FormatSpecifier SHORT = new FormatSpecifier("short");
        static final FormatSpecifier SHORT_G = new FormatSpecifier("short g");
        static final FormatSpecifier SHORT_E = new FormatSpecifier("short e");
        static final FormatSpecifier SHORT_ENG = new FormatSpecifier("short eng");
        static final FormatSpecifier LONG = new FormatSpecifier("long");
        static final FormatSpecifier LONG_G = new FormatSpecifier("long g");
        static final FormatSpecifier LONG_E = new FormatSpecifier("long e");
        static final FormatSpecifier LONG_ENG = new FormatSpecifier("long eng");
        static final FormatSpecifier RAT = new FormatSpecifier("rat");
        static final FormatSpecifier BANK = new FormatSpecifier("bank");
        static final FormatSpecifier PLUS = new FormatSpecifier("+");
        private String fType;

        private FormatSpecifier(String type) {
            this.fType = type;
        }

        public String toString() {
            return this.fType;
        }
    }

    /**
     * Same pattern for the two modes; the builders test for VIEW or EDIT by identity, so a mode
     * from anywhere else never matches either.
     */
    public static class ModeSpecifier {
        static final ModeSpecifier EDIT = new ModeSpecifier("EDIT");
        static final ModeSpecifier VIEW = new ModeSpecifier("VIEW");
        private String fType;

        private ModeSpecifier(String type) {
            this.fType = type;
        }

        public String toString() {
            return this.fType;
        }
    }

    /**
     * Builds a new array on each call, so a caller may change it without touching
     * SUPPORTED_FORMAT_STRINGS or later results.
     */
    public static String[] getSupportedFormatStrings() {
        return new String[]{SHORT.toString(), LONG.toString(), SHORT_E.toString(), LONG_E.toString(), SHORT_G.toString(), LONG_G.toString(), SHORT_ENG.toString(), LONG_ENG.toString(), BANK.toString(), PLUS.toString(), RAT.toString()};
    }

    /**
     * Passes true for isMatlabSupport, so logical values render as "1" and "0". Every test runs,
     * but the specifiers are distinct instances, so at most one matches; a null or unknown
     * specifier leaves the result null.
     */
    public static PolymorphicNumberFormat getInstance(ModeSpecifier mode, FormatSpecifier format) {
        PolymorphicNumberFormat theFormat = null;
        if (format == SHORT) {
            theFormat = getInstanceShort(mode, true);
        }
        if (format == SHORT_G) {
            theFormat = getInstanceShort_G(mode, true);
        }
        if (format == SHORT_E) {
            theFormat = getInstanceShort_E(mode, true);
        }
        if (format == SHORT_ENG) {
            theFormat = getInstanceShort_Eng(mode, true);
        }
        if (format == LONG) {
            theFormat = getInstanceLong(mode, true);
        }
        if (format == LONG_G) {
            theFormat = getInstanceLong_G(mode, true);
        }
        if (format == LONG_E) {
            theFormat = getInstanceLong_E(mode, true);
        }
        if (format == LONG_ENG) {
            theFormat = getInstanceLong_Eng(mode, true);
        }
        if (format == RAT) {
            theFormat = getInstanceRat(mode, true);
        }
        if (format == BANK) {
            theFormat = getInstanceBank(mode, true);
        }
        if (format == PLUS) {
            theFormat = getInstancePlus(mode, true);
        }
        return theFormat;
    }

    /**
     * Same dispatch with the caller's choice of logical text: "1"/"0" when isMatlabSupport is
     * true, "true"/"false" otherwise.
     */
    public static PolymorphicNumberFormat getInstance(ModeSpecifier mode, FormatSpecifier format, boolean isMatlabSupport) {
        PolymorphicNumberFormat theFormat = null;
        if (format == SHORT) {
            theFormat = getInstanceShort(mode, isMatlabSupport);
        }
        if (format == SHORT_G) {
            theFormat = getInstanceShort_G(mode, isMatlabSupport);
        }
        if (format == SHORT_E) {
            theFormat = getInstanceShort_E(mode, isMatlabSupport);
        }
        if (format == SHORT_ENG) {
            theFormat = getInstanceShort_Eng(mode, isMatlabSupport);
        }
        if (format == LONG) {
            theFormat = getInstanceLong(mode, isMatlabSupport);
        }
        if (format == LONG_G) {
            theFormat = getInstanceLong_G(mode, isMatlabSupport);
        }
        if (format == LONG_E) {
            theFormat = getInstanceLong_E(mode, isMatlabSupport);
        }
        if (format == LONG_ENG) {
            theFormat = getInstanceLong_Eng(mode, isMatlabSupport);
        }
        if (format == RAT) {
            theFormat = getInstanceRat(mode, isMatlabSupport);
        }
        if (format == BANK) {
            theFormat = getInstanceBank(mode, isMatlabSupport);
        }
        if (format == PLUS) {
            theFormat = getInstancePlus(mode, isMatlabSupport);
        }
        return theFormat;
    }

    /**
     * Defaults to SHORT with numeric logical text.
     */
    public static PolymorphicNumberFormat getInstance(ModeSpecifier mode) {
        return getInstance(mode, SHORT);
    }

    /**
     * Wraps a plain number format of the given precision and spacing in the always-exponentiate
     * ExponentialFormat; only the eng builders in VIEW mode call it.
     */
    private static NumberFormat getAlwaysExponentiateFormatWithParams(int precision, int spacing, int quantization) {
        return ExponentialFormat.getInstanceAlwaysExponentiate(PolymorphicNumberFormat.getNumberFormatWithParams(precision, spacing), quantization);
    }

    /**
     * Wraps a plain number format of the given precision in an ExponentialFormat with the given
     * quantization and threshold. The non-eng builders pass 1 and 10; the eng builders in EDIT
     * mode pass 3 and 10.
     */
    private static NumberFormat getFormatWithParams(int precision, int quantization, int threshold) {
        return ExponentialFormat.getInstance(PolymorphicNumberFormat.getNumberFormatWithParams(precision), quantization, threshold);
    }

    /**
     * Precision follows the mode. VIEW gives 4 for both double and single; any other mode, EDIT or
     * null, gives 15 for double and 7 for single. Integers always get precision 0.
     */
    private static PolymorphicNumberFormat getInstanceShort(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 4 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(mode == VIEW ? 4 : 7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * Takes the same precisions, quantization and threshold as getInstanceShort.
     */
    private static PolymorphicNumberFormat getInstanceShort_G(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 4 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(mode == VIEW ? 4 : 7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * Also precision 4 in VIEW and 15 or 7 otherwise, with quantization 1 and threshold 10.
     */
    private static PolymorphicNumberFormat getInstanceShort_E(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 4 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(mode == VIEW ? 4 : 7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * In VIEW, double and single both use the always-exponentiate helper with precision 4, spacing
     * 4 and quantization 3. In any other mode they use the normal helper with precision 15 or 7,
     * quantization 3 instead of 1, and threshold 10.
     */
    private static PolymorphicNumberFormat getInstanceShort_Eng(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat;
        NumberFormat singleFormat;
        if (mode == VIEW) {
            doubleFormat = getAlwaysExponentiateFormatWithParams(4, 4, 3);
            singleFormat = getAlwaysExponentiateFormatWithParams(4, 4, 3);
        } else {
            doubleFormat = getFormatWithParams(15, 3, 10);
            singleFormat = getFormatWithParams(7, 3, 10);
        }
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * The double format has precision 15 in either mode, and the single format 7 in either mode.
     */
    private static PolymorphicNumberFormat getInstanceLong(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 15 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * Same parameters as getInstanceLong. The RAT, BANK and PLUS builders fall back to this one
     * with EDIT, giving 15-digit double and 7-digit single formats.
     */
    private static PolymorphicNumberFormat getInstanceLong_G(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 15 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    private static PolymorphicNumberFormat getInstanceLong_E(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat = getFormatWithParams(mode == VIEW ? 15 : 15, 1, 10);
        NumberFormat singleFormat = getFormatWithParams(7, 1, 10);
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * VIEW uses always-exponentiate formats with precision and spacing both 15 for double and both
     * 7 for single, quantization 3; other modes get the same formats as the short eng builder
     * outside VIEW.
     */
    private static PolymorphicNumberFormat getInstanceLong_Eng(ModeSpecifier mode, boolean isMatlabSupport) {
        NumberFormat doubleFormat;
        NumberFormat singleFormat;
        if (mode == VIEW) {
            doubleFormat = getAlwaysExponentiateFormatWithParams(15, 15, 3);
            singleFormat = getAlwaysExponentiateFormatWithParams(7, 7, 3);
        } else {
            doubleFormat = getFormatWithParams(15, 3, 10);
            singleFormat = getFormatWithParams(7, 3, 10);
        }
        NumberFormat integerFormat = PolymorphicNumberFormat.getNumberFormatWithParams(0);
        String trueRep = trueRep(isMatlabSupport);
        String falseRep = falseRep(isMatlabSupport);
        return PolymorphicNumberFormat.getInstance(doubleFormat, singleFormat, integerFormat, trueRep, falseRep);
    }

    /**
     * Only EDIT falls back to the LONG_G edit formats; VIEW or a null mode gets one RationalFormat
     * over a precision-0 number format, shared by double, single and integer values.
     */
    private static PolymorphicNumberFormat getInstanceRat(ModeSpecifier mode, boolean isMatlabSupport) {
        if (mode == EDIT) {
            return getInstanceLong_G(EDIT, isMatlabSupport);
        }
        RationalFormat format = RationalFormat.getInstance(PolymorphicNumberFormat.getNumberFormatWithParams(0));
        return PolymorphicNumberFormat.getInstance(format, format, format, trueRep(isMatlabSupport), falseRep(isMatlabSupport));
    }

    /**
     * EDIT falls back as in getInstanceRat; otherwise one number format built with arguments (2,
     * 2) serves all three numeric kinds.
     */
    private static PolymorphicNumberFormat getInstanceBank(ModeSpecifier mode, boolean isMatlabSupport) {
        if (mode == EDIT) {
            return getInstanceLong_G(EDIT, isMatlabSupport);
        }
        NumberFormat format = PolymorphicNumberFormat.getNumberFormatWithParams(2, 2);
        return PolymorphicNumberFormat.getInstance(format, format, format, trueRep(isMatlabSupport), falseRep(isMatlabSupport));
    }

    /**
     * EDIT falls back to LONG_G. In other modes a PlusFormat over a precision-0 format serves all
     * numeric kinds, and true shows as "+" and false as an empty string, whatever isMatlabSupport
     * is.
     */
    private static PolymorphicNumberFormat getInstancePlus(ModeSpecifier mode, boolean isMatlabSupport) {
        if (mode == EDIT) {
            return getInstanceLong_G(EDIT, isMatlabSupport);
        }
        PlusFormat format = PlusFormat.getInstance(PolymorphicNumberFormat.getNumberFormatWithParams(0));
        return PolymorphicNumberFormat.getInstance(format, format, format, "+", "");
    }

    /**
     * Numeric text when isMatlabSupport is true, Java-style words otherwise; falseRep below
     * follows the same rule.
     */
    private static String trueRep(boolean isMatlabSupport) {
        return isMatlabSupport ? "1" : "true";
    }

    private static String falseRep(boolean isMatlabSupport) {
        return isMatlabSupport ? "0" : "false";
    }

    /**
     * Private constructor; the class offers only static members.
     */
    private MatlabFormatFactory() {
    }

    /**
     * Maps an integer key to its specifier in the order of getSupportedFormatStrings; for example,
     * key 8 gives BANK, whose string "bank" sits at index 8 there. Any key outside 0 to 10, such
     * as -1 or 11, falls back to SHORT.
     */
    public static FormatSpecifier updateFormatKeyToObject(int key) {
        switch (key) {
            case 0:
                return SHORT;
            case 1:
                return LONG;
            case 2:
                return SHORT_E;
            case 3:
                return LONG_E;
            case 4:
                return SHORT_G;
            case 5:
                return LONG_G;
            case 6:
                return SHORT_ENG;
            case 7:
                return LONG_ENG;
            case 8:
                return BANK;
            case 9:
                return PLUS;
            case 10:
                return RAT;
            default:
                return SHORT;
        }
    }
}
