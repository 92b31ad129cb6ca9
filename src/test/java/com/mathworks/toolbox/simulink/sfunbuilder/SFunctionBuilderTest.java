package com.mathworks.toolbox.simulink.sfunbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

/** The engine opens the S-function builder on a block: the parameters follow their count, Build goes to the engine. */
class SFunctionBuilderTest {

    @Test
    void parametersAndBuildReachTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        SFunctionBuilder[] b = new SFunctionBuilder[1];
        EventQueue.invokeAndWait(() -> {
            b[0] = SFunctionBuilder.CreateSfunctionBuilder("S-Function Builder", 0);
            b[0].setBlockHandle(7.0);
            b[0].updateBuildButton("times2");
        });
        try {
            EventQueue.invokeAndWait(() -> { });
            SfunBuilderTreeTables t = b[0].getBuilderPortsPanel();
            EventQueue.invokeAndWait(() -> b[0].setSettingsPanel("0", "0", "1", "0", "2", "Discrete", "0.1"));
            EventQueue.invokeAndWait(() -> { });
            assertEquals(2, t.fParameters.getRowCount());
            assertTrue(t.fSampleTimeDiscreteValue.isEnabled());
            EventQueue.invokeAndWait(() -> {
                t.fParameters.setValueAt("2", 0, 3);
                t.fParameters.setValueAt("[1 2]", 1, 3);
            });
            assertEquals("2,[1 2]", b[0].getDelimitedParameterString());
            assertTrue(b[0].getSfunBuilderAlertFlag());
            EventQueue.invokeAndWait(() -> b[0].fBuildButton.doClick());
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("set_param"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().contains("sfunctionwizard"));
            assertTrue(NativeMatlab.evaluated().contains("set_param"));
            assertEquals(6, b[0].getSelectedSfunBuilderPanel());
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }
}
