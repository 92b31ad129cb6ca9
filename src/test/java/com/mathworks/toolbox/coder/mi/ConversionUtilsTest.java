package com.mathworks.toolbox.coder.mi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;

import org.junit.jupiter.api.Test;

/** A fimath read back from the engine keeps its product word and fraction lengths. */
class ConversionUtilsTest {

    @Test
    void aFimathKeepsItsProductWordAndFractionLengths() {
        Object struct = new Object[] {
            new Object[] { "ProductWordLength", "ProductFractionLength" },
            new Object[] { new Object[] { new double[] { 40 }, new double[] { 20 } } } };
        IDPFimath fimath = ConversionUtils.convertFimathProperties(struct);
        assertEquals(40, fimath.getProductWordLength());
        assertEquals(20, fimath.getProductFractionLength());
    }
}
