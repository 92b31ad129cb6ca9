package com.mathworks.toolbox.coder.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A numeric type's job of telling the range of values it can hold. */
class NumericTypeTest {

    @Test
    void signedTypeScaledAboveOneReachesDownToMinusItsSignBitWeight() {
        // sfix8_E2: signed, 8 bits, scaled by 2^2, so it holds -512 up to 508.
        final Range range = new NumericType("sfix8_E2").getSupportedRange();
        assertEquals(Double.valueOf(508), range.getMax());
        assertEquals(Double.valueOf(-512), range.getMin());
    }

    @Test
    void autoScaledTypeReadsBackFromItsOwnText() {
        final String text = new NumericType(true, 16, 0, true).toString();
        final NumericType type = NumericType.parse(text);
        assertNotNull(type);
        assertTrue(type.isAutoScaling());
        assertEquals(16, type.getWordLength());
        assertEquals(text, type.toString());
    }
}
