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

    @Test
    void copiedTypeKeepsItsProductAndSumLengths() {
        TypeBuilder builder = new DataTypeFactory().createTypeBuilder();
        Type source = builder.setProductWordLength(40).setProductFractionLength(20)
                             .setSumWordLength(48).setSumFractionLength(24).buildType();
        Type copy = builder.initTo(source).setClassName("single").buildType();
        assertEquals(40, copy.getProductWordLength());
        assertEquals(20, copy.getProductFractionLength());
        assertEquals(48, copy.getSumWordLength());
        assertEquals(24, copy.getSumFractionLength());
    }
}
