package com.mathworks.toolbox.coder.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class EntryPointTest {

    private static InputDataProperty input(String name, String size) {
        InputDataProperty input = new InputDataProperty(name);
        input.setClass("double", false);
        input.setSize(size, false);
        return input;
    }

    @Test
    void mergedInputTakesSizesOnlyFromItsNamesake() {
        EntryPoint ep = new EntryPoint("f.m", "f", 1, false);
        ep.addInput(input("a", "1x10"));
        ep.addInput(input("b", "1x3"));
        InputDataProperty b = input("b", "1x3");
        String size = b.getSizeString();
        ep.reconcileInputs(Arrays.asList(b, input("a", "1x3")), true, false, true);
        assertEquals(size, ep.getInputDataProperties().get(1).getSizeString());
    }
}
