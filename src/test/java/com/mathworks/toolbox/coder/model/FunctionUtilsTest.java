package com.mathworks.toolbox.coder.model;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Specializations of one function for different algorithm indices stay apart. */
class FunctionUtilsTest {

    @Test
    void specializationKeepsTheAlgorithmIndex() {
        Function foo = Function.unspecializedFunction(new File("foo.m"), "foo");
        FunctionSpecializationId id = new FunctionSpecializationId(3);
        assertNotEquals(
                FunctionUtils.createSpecialization(foo, 1, id, Function.DEFAULT_FUNCTION_FACTORY).getSpecializationName(),
                FunctionUtils.createSpecialization(foo, 2, id, Function.DEFAULT_FUNCTION_FACTORY).getSpecializationName());
    }
}
