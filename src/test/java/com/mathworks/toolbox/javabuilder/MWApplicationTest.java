package com.mathworks.toolbox.javabuilder;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MWApplicationTest {
    @Test
    void initializeSetsTheRuntimeAndASecondCallIsRefused() {
        // Starts from a runtime that no earlier test has started.
        MWApplication.terminate();
        MWApplication.initialize(MWMCROption.NODISPLAY, MWMCROption.logFile("x.log"));
        assertTrue(MWApplication.isMCRInitialized());
        assertTrue(MWApplication.isMCRNoDisplaySet());
        assertTrue(MWApplication.isMCRJVMEnabled());
        assertEquals("x.log", MWApplication.getMCRLogfileName());

        RuntimeException e = assertThrows(RuntimeException.class, () -> MWApplication.initialize(MWMCROption.NOJVM));
        assertTrue(e.getMessage().contains("Logfile name : \"x.log\""), e.getMessage());
        assertTrue(MWApplication.isMCRJVMEnabled());
    }
}
