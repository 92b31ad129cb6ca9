package com.mathworks.toolbox.nnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import java.awt.EventQueue;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/**
 * The Network/Data Manager (run under Xvfb), opened as the engine opens it: new input data is
 * listed under Inputs (and posted to the engine's nntool, which the stand-in answers with nothing).
 */
class NetworkDataManagerJobTest {

    @Test
    void newInputDataIsListedUnderInputs() throws Exception {
        NativeMatlab.startEngine(false);
        EventQueue.invokeAndWait(() -> NNTGUI.openManager());
        NNManager manager = NNTGUI.nnManager;
        try {
            assertTrue(manager.isShowing());
            assertEquals("Network/Data Manager", manager.getTitle());
            EventQueue.invokeAndWait(() -> manager.addNameToDataList(1, "p", "[0 1 2]"));
            assertTrue(Arrays.asList(manager.inputList.getItems()).contains("p"));
            assertEquals(1, manager.inputList.getItemCount());
        } finally {
            EventQueue.invokeAndWait(() -> manager.dispose());
        }
    }
}
