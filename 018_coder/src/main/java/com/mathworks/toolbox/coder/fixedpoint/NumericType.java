package com.mathworks.toolbox.coder.fixedpoint;

import java.util.StringTokenizer;

/**
 * Numeric type (Matlab class: numerictype).
 */
public final class NumericType {

    private final boolean fSigned;
    private final int fWordLength;
    private final int fFractionLength;

    /**
     * Creates a new numeric type.
     * @param signed whether signed
     * @param wordLength word length
     * @param fractionLength fraction length
     */
    public NumericType(boolean signed, int wordLength, int fractionLength) {
        fSigned = signed;
        fWordLength = wordLength;
        fFractionLength = fractionLength;
    }

    /**
     * Parses names like "sfix16_En8". Each of f, i, x, _ and E is a delimiter, giving the tokens
     * "s", "16" and "n8": signed, word length 16, fraction length 8. "ufix8" gets fraction length
     * 0 and "sfix16_E3" gets -3. Any first token other than "s" means unsigned. Malformed input
     * throws IllegalArgumentException.
     */
    public NumericType(String s) {
        try {
            StringTokenizer st = new StringTokenizer(s, "fix_E");
            boolean sign = st.nextToken().equals("s");
            int wordLength = Integer.parseInt(st.nextToken());
            int fractionLength;
            if (!st.hasMoreTokens()) {
                fractionLength = 0;
            } else {
                String v = st.nextToken();
                if (v.startsWith("n")) {
                    fractionLength = Integer.parseInt(v.substring(1));
                } else {
                    fractionLength = -Integer.parseInt(v);
                }
            }
            fSigned = sign;
            fWordLength = wordLength;
            fFractionLength = fractionLength;
        } catch (RuntimeException rx) {
            throw new IllegalArgumentException(rx);
        }
    }

    /**
     * @return whether signed
     */
    public boolean isSigned() {
        return fSigned;
    }

    /**
     * Returns the word length.
     * @return the word length
     */
    public int getWordLength() {
        return fWordLength;
    }

    /**
     * Returns the fraction length.
     * @return the fraction length
     */
    public int getFractionLength() {
        return fFractionLength;
    }

    /**
     * Returns the minimum bit position represented in this numeric type (inclusive).
     * @return the minimum bit position represented in this numeric type (inclusive)
     */
    public int getMinBit() {
        return -fFractionLength;
    }

    /**
     * Returns the maximum bit position represented in this numeric type (exclusive).
     * @return the maximum bit position represented in this numeric type (exclusive)
     */
    public int getMaxBit() {
        // For signed, word length 16 and fraction length 8 this is 7, while getMinBit is -8.
        return (fWordLength - (fSigned ? 1 : 0) - fFractionLength);
    }

    @Override
    public String toString() {
        return "numerictype(" + (fSigned ? 1 : 0) + ", " + fWordLength + ", " + fFractionLength + ")";
    }

    public Range getSupportedRange() {

        double max = 0;
        // Sums every representable bit. The example above gives 2^7 - 2^-8 = 127.99609375, and the
        // signed minimum is -128.
        for (int i = getMinBit(); i < getMaxBit(); i++) {
            max += Math.pow(2.0, i);
        }

        if (fSigned) {
            return new Range(-Math.pow(2.0, getMaxBit()), max);
        } else {
            return new Range(0.0, max);
        }

    }

}
