package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A cloud cluster's release matches a version only whole component by component. */
class MatlabVersionInformationTest {

    @Test
    void aShorterVersionMatchesOnlyWholeComponents() {
        final MatlabVersionInformation version = new MatlabVersionInformation("9.10.0");
        assertTrue(version.isCompatibleWith("9.10"));
        assertTrue(version.isCompatibleWith("9.10.0"));
        assertFalse(version.isCompatibleWith("9.1"));
    }
}
