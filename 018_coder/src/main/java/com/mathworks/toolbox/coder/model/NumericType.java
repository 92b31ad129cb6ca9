/*
 * Holds a fixed-point type description: signedness, word length, fraction length, whether the
 * fraction length is automatic, and whether it is a scaled-double type. A string is parsed first
 * as the canonical numerictype(...) text and, failing that, as a fix-style name such as
 * sfix16_En8. toString writes the canonical form back out. getSupportedRange derives the
 * representable bounds from the bit weights given by getMinBit and getMaxBit. Instances are
 * immutable.
 */
package com.mathworks.toolbox.coder.model;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a MATLAB numerictype: signedness, word length, fraction length and scaling.
 */
public final class NumericType {
    /**
     * Whole-string form such as "numerictype(1, 16, 8)": signedness 0, 1 or [], a word length digit
     * group, an optional fraction length digit group, an optional ScaledDouble clause and an
     * optional closing parenthesis.
     */
    private static final Pattern INTERNAL_PATTERN    = Pattern.compile("numerictype[ \\(]{1}(0|1|\\[\\])[ ,]+?[\\d]+(?:[ ,]+?[\\d]+?){0,1}[ ,]*('DataType'[ ,]+'ScaledDouble'){0,1}[\\)]{0,1}");
    /**
     * Pulls the numeric arguments out of a canonical string: for "numerictype(1, 16, 8)" it finds
     * "1", "16" and "8" in turn, and the ScaledDouble clause yields no token because it has no
     * digits or brackets.
     */
    private static final Pattern INTERNAL_TOKEN_PATTERN      = Pattern.compile("[\\d\\[\\]]+");
    private final Signedness fSignedness;
    /**
     * Cached from fSignedness; AUTO counts as not signed here, so the bit and range math treat it
     * like unsigned.
     */
    private final boolean fSigned;

    private final int fWordLength;
    private final int fFractionLength;
    private final boolean fScaledDouble;
    private final boolean fAutoScaling;

    public NumericType(boolean signed, int wordLength, int fractionLength, boolean autoscaling) {
        this(signed, wordLength, fractionLength, autoscaling, false);
    }

    public NumericType(boolean signed, int wordLength, int fractionLength, boolean autoscaling, boolean scaledDouble) {
        this(signed ? Signedness.SIGNED : Signedness.UNSIGNED,
             wordLength, fractionLength, autoscaling, scaledDouble);
    }

    public NumericType(Signedness signedness, int wordLength,
                            int fractionLength, boolean autoscaling, boolean scaledDouble) {
        fSignedness = signedness;
        fSigned = (signedness == Signedness.SIGNED);
        fWordLength = wordLength;
        fFractionLength = fractionLength;
        fScaledDouble = scaledDouble;
        fAutoScaling = autoscaling;
    }

    public NumericType(String value) {
        Signedness signedness = Signedness.SIGNED;
        int wordLength = 0;
        // Stays null when the canonical text has no third number, which later marks the type as
        // autoscaling.
        Integer fractionLength = null;
        boolean success = false;
        boolean scaledDouble = false;

        if (isCanonicalNumericType(value)) {
            Matcher m1 = INTERNAL_TOKEN_PATTERN.matcher(value);
            try {
                m1.find();
                // The first token is the signedness text "1", "0" or "[]", mapped to SIGNED,
                // UNSIGNED or AUTO.
                signedness = signednessFromUserRepresentation(m1.group(), signedness);
                m1.find();
                wordLength = Integer.parseInt(m1.group());
                if (m1.find()) {
                    fractionLength = Integer.valueOf(m1.group());
                }
                if (value.contains("ScaledDouble")) {
                    scaledDouble = true;
                }
                // Any parse failure above leaves success false, so the same text is retried as a
                // fix-style name below.
                success = true;
            }
            catch (RuntimeException ignored) {
            }
        }

        if (!success) {
            // Is this string a fix_ type?
            try {
                // Each of the characters f, i, x, _ and E is a delimiter, so "sfix16_En8" splits
                // into "s", "16" and "n8", and "ufix8_E2" into "u", "8" and "2", giving fraction
                // lengths 8 and -2.
                StringTokenizer tokens = new StringTokenizer(value, "fix_E");
                signedness = tokens.nextToken().equals("s") ? Signedness.SIGNED : Signedness.UNSIGNED;
                wordLength = Integer.parseInt(tokens.nextToken());

                if (tokens.hasMoreTokens()) {
                    final String token = tokens.nextToken();
                    if (token.startsWith("n")) {
                        fractionLength = Integer.valueOf(token.substring(1));
                    } else {
                        // To make E consistent with DT where fractionLength represents the number of
                        // fraction bits (as opposed to the scale factor), fractionLength gets a minus sign
                        fractionLength = -Integer.parseInt(token);
                    }
                } else {
                    // A name with no scaling part, such as "sfix16", gets fraction length 0 and is
                    // not autoscaling.
                    fractionLength = 0;
                }
            } catch (RuntimeException e) {
                // When both forms fail, the cause is wrapped in IllegalArgumentException; parse
                // turns this into null.
                throw new IllegalArgumentException(e);
            }
        }

        fScaledDouble = scaledDouble;
        fSignedness = signedness;
        fSigned = fSignedness == Signedness.SIGNED;
        fWordLength = wordLength;
        // Only the canonical form can leave fractionLength null, so only it can produce an
        // autoscaling type, whose stored fraction length is then 0.
        fAutoScaling = (fractionLength == null);
        fFractionLength = fractionLength != null ? fractionLength : 0;
    }

    public Signedness getSignedness() {
        return fSignedness;
    }

    public boolean isSigned() {
        return fSigned;
    }

    public int getWordLength() {
        return fWordLength;
    }

    public int getFractionLength() {
        return fFractionLength;
    }

    public int getMinBit() {
        return -fFractionLength; // 2's complement bit weights go from -fractionLength (inclusive)...
    }

    /**
     * For signed 16 with fraction 8 the bits run from -8 up to, but not including, 16 - 1 - 8 = 7.
     */
    public int getMaxBit() {
        // ...to highestBit - fractionLength, non-inclusive
        return (fWordLength - (fSigned ? 1 : 0) - fFractionLength);
    }

    public boolean isScaledDouble() {
        return fScaledDouble;
    }

    public boolean isAutoScaling() {
        return fAutoScaling;
    }

    @Override
	public String toString() {
        return toString(false);
    }

    public String toString(boolean brief) {
        if (brief) {
            // Brief form such as "S, 16, 8"; AUTO signedness prints as U.
            return (fSigned ? "S, " : "U, ") + fWordLength + ", " + fFractionLength;
        }
        return toNumericTypeString(fSignedness, fWordLength, fFractionLength, fAutoScaling, fScaledDouble);
    }

    public Range getSupportedRange() {
        double maxRangeValue = 0;

        // Adds each bit weight from 2^minBit to 2^(maxBit-1): signed 8 with fraction 4 sums 2^-4
        // through 2^2, a maximum of 7.9375.
        for(int i = getMinBit(); i < getMaxBit(); i++) {
            maxRangeValue += Math.pow(2, i); // 2 because its binary
        }

        // The signed lower bound is minus the weight of the sign bit. For example, signed 8 with
        // fraction 4 gives -8, and signed 8 with fraction 0 gives -128.
        return fSigned ? new Range(-Math.pow(2, getMaxBit()), maxRangeValue) : new Range(Double.valueOf(0), maxRangeValue);
    }

    private static String toNumericTypeString(Signedness s, int wl, int frac,
                                              boolean auto, boolean doubleScaled) {
        StringBuilder sb = new StringBuilder();
        sb.append("numerictype");
        sb.append('(');
        sb.append(s.getUserRepresentation());
        sb.append(", ");
        sb.append(wl);
        // Autoscaling omits the fraction length, so an autoscaled signed 16-bit type prints
        // "numerictype(1, 16)".
        if (!auto) {
            sb.append(", ");
            sb.append(frac);
        }
        if (doubleScaled) {
            sb.append(", 'DataType', 'ScaledDouble'");
        }
        sb.append(')');
        return sb.toString();
    }

    public static NumericType parse(String value) {
        try {
            return new NumericType(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toNumericTypeString(String signedness,
                                             int wordLength,
                                             @Nullable Integer fractionLength) {
        // The name is upper-cased and looked up among the enum constants, so "signed" becomes
        // SIGNED, and an unknown name makes valueOf throw IllegalArgumentException; a null
        // fraction length yields the autoscaled form.
        final Signedness s = Signedness.valueOf(signedness.toUpperCase(Locale.ENGLISH));
        if (s == null) {
            return null;
        }
        final boolean auto = fractionLength == null;
        return toNumericTypeString(s, wordLength, auto ? 0 : fractionLength, auto, false);
    }

    /**
     * Compares the text with each constant's user representation and falls back to defaultValue
     * when none matches.
     */
    public static Signedness signednessFromUserRepresentation(String value, Signedness defaultValue) {
        for (Signedness signedness : Signedness.values()) {
            if (signedness.getUserRepresentation().equals(value)) {
                return signedness;
            }
        }
        return defaultValue;
    }

    public static boolean isCanonicalNumericType(String value) {
        final Matcher matcher = INTERNAL_PATTERN.matcher(value);
        return matcher.matches();
    }

    /**
     * Each constant pairs the text used inside numerictype(...) with a display string;
     * fromValueString accepts only the display strings.
     */
    public enum Signedness {
        SIGNED("1", "Signed"),
        UNSIGNED("0", "Unsigned"),
        AUTO("[]", "Auto");

        private final String fText;
        private final String fValueString;
        Signedness(String text, String valueString) {
            fText = text;
            fValueString = valueString;
        }
        public String getUserRepresentation() {
            return fText;
        }
        public String getValueString() {
            return fValueString;
        }
        @NotNull
        public static Signedness fromValueString(String value) {
            if (value.equals(SIGNED.getValueString())) {
                return SIGNED;
            } else if (value.equals(UNSIGNED.getValueString())) {
                return UNSIGNED;
            } else if (value.equals(AUTO.getValueString())) {
                return AUTO;
            }
            throw new IllegalArgumentException("Unrecognized signdness value: " + value);
        }
    }
}
