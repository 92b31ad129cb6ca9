package com.mathworks.toolbox.distcomp.pmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mvm.MVM;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Clearing the debug state interrupts the engine from its own thread and waits for the first attempt. */
class DebugUtilsTest {

    @Test
    void aFailedFirstInterruptReachesTheCallerInsteadOfBlockingIt() {
        final MatlabMCR previousMatlab = MatlabRefStore.getMatlabRef();
        final MVM previousMvm = MatlabRefStore.getMVMRef();
        MatlabRefStore.initMatlabRef(previousMvm, new MatlabMCR() {
            @Override
            public void interrupt() {
                throw new IllegalStateException("engine gone");
            }
        });
        try {
            final IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> assertTimeoutPreemptively(Duration.ofSeconds(10), () -> DebugUtils.interruptMatlabClearDebugState()));
            assertEquals("engine gone", e.getMessage());
        } finally {
            MatlabRefStore.initMatlabRef(previousMvm, previousMatlab);
        }
    }
}
