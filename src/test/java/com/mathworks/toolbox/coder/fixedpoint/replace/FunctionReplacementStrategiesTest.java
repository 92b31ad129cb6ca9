package com.mathworks.toolbox.coder.fixedpoint.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** A lookup table replacement's input range: a number given for one end while the other is Auto fills both ends. */
class FunctionReplacementStrategiesTest {

    @Test
    void aNumberForTheInputMinAlsoGivesTheMax() {
        FunctionReplacementStrategy table = FunctionReplacementType.LOOKUP_TABLE.createStrategy();
        table.loadProperties(Collections.singletonMap("inputMin", "5"));
        assertEquals("5", table.getProperty("inputMax").getSerializationValue());
    }
}
