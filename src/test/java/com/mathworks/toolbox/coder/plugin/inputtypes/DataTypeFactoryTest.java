package com.mathworks.toolbox.coder.plugin.inputtypes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataTypeFactoryTest {

    @Test
    void builtTypeKeepsItsClassWhenTheBuilderGoesOn() {
        TypeBuilder builder = new DataTypeFactory().createTypeBuilder();
        Type single = builder.setClassName("single").buildType();
        Type int8 = builder.setClassName("int8").buildType();
        assertEquals("single", single.getClassName());
        assertEquals("int8", int8.getClassName());
    }
}
