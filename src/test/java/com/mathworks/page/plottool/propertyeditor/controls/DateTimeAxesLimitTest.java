package com.mathworks.page.plottool.propertyeditor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.page.plottool.propertyeditor.AxesLimitInterval;

import org.junit.jupiter.api.Test;

/**
 * A datetime axes limit whose typed text the engine cannot parse is refused, and the limit still
 * shows the date it had.
 */
class DateTimeAxesLimitTest {

    @Test
    void refusedTextLeavesTheShownDate() {
        NativeMatlab.startEngine(false);
        DateTimeAxesLimit limit = new DateTimeAxesLimit(
            new DateTime("01-Jan-2020", "dd-MMM-uuuu", new double[] { 2020, 1, 1, 0, 0, 0 }));
        assertThrows(AxesLimitInterval.AxesLimitFormatException.class, () -> limit.parse("not a date"));
        assertEquals("01-Jan-2020", limit.toString());
    }
}
