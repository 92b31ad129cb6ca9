package com.mathworks.mlwidgets.explorer.extensions.matlab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeWorkspace;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The workspace listing that the coder's settings import and export offer: the engine's variables. */
class MATFileUtilsTest {

    @AfterEach
    void clearWorkspace() {
        NativeWorkspace.clear();
    }

    @Test
    void listsTheWorkspaceVariablesWithTheirClassesInTheEnginesOrder() {
        NativeWorkspace.assign("gain", 2.5);
        NativeWorkspace.assign("label", "abc");
        List<Variable> variables = MATFileUtils.getWorkspaceVariables();
        assertArrayEquals(new String[] {"gain", "label"}, MATFileUtils.getNames(variables));
        assertEquals("1x3", variables.get(1).getSize());
        assertEquals(true, variables.get(1).getType().startsWith("char"));
    }
}
