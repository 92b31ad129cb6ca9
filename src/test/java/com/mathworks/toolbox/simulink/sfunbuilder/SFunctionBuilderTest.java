package com.mathworks.toolbox.simulink.sfunbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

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

    @Test
    void aValueTypedInThePortsPanelsParametersIsBuilt() throws Exception {
        NativeMatlab.startEngine(false);
        SFunctionBuilder[] b = new SFunctionBuilder[1];
        EventQueue.invokeAndWait(() -> {
            b[0] = SFunctionBuilder.CreateSfunctionBuilder("S-Function Builder", 0);
            b[0].setBlockHandle(7.0);
            b[0].updateBuildButton("times2");
        });
        try {
            SfunBuilderTreeTables t = b[0].getBuilderPortsPanel();
            EventQueue.invokeAndWait(() -> b[0].setSettingsPanel("0", "0", "1", "0", "1", "Discrete", "0.1"));
            EventQueue.invokeAndWait(() -> {
                // The value is still in the cell's editor when Build is pressed.
                JTable parameters = portsTab(t, "Parameters");
                parameters.editCellAt(0, 3);
                ((JTextField) parameters.getEditorComponent()).setText("4.5");
                b[0].fBuildButton.doClick();
            });
            assertEquals("4.5", b[0].getDelimitedParameterString());
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }

    @Test
    void openingAPortsComplexityCellKeepsItsValue() throws Exception {
        NativeMatlab.startEngine(false);
        SFunctionBuilder[] b = new SFunctionBuilder[1];
        EventQueue.invokeAndWait(() -> b[0] = SFunctionBuilder.CreateSfunctionBuilder("S-Function Builder", 0));
        try {
            SfunBuilderTreeTables t = b[0].getBuilderPortsPanel();
            EventQueue.invokeAndWait(() -> {
                t.fInputs.setValueAt("complex", 0, 4);
                JTable inputs = portsTab(t, "Input ports");
                inputs.editCellAt(0, 4);
                inputs.getCellEditor().stopCellEditing();
            });
            assertEquals("complex", t.fInputs.getValueAt(0, 4));
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }

    /** The table on the ports panel's tab of that title. */
    private static JTable portsTab(SfunBuilderTreeTables t, String title) {
        JTabbedPane tabs = (JTabbedPane) t.fPortsConfigPanel.getComponent(0);
        return (JTable) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab(title))).getViewport().getView();
    }

    private static void labels(Component c, List<String> texts) {
        if (c instanceof MWLabel) {
            texts.add(((MWLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                labels(child, texts);
            }
        }
    }

    @Test
    void codeDescriptionsKeepTheSpacesBetweenTheirLines() throws Exception {
        NativeMatlab.startEngine(false);
        SFunctionBuilder[] b = new SFunctionBuilder[1];
        List<String> texts = new ArrayList<>();
        EventQueue.invokeAndWait(() -> b[0] = SFunctionBuilder.CreateSfunctionBuilder("S-Function Builder", 0));
        try {
            // the builder fills its tabs after it shows "Initializing"; wait for the outputs tab's description
            for (int i = 0; i < 100 && texts.stream().noneMatch(t -> t.startsWith("Enter the C code that computes the outputs")); i++) {
                Thread.sleep(100);
                texts.clear();
                EventQueue.invokeAndWait(() -> labels(b[0], texts));
            }
            assertTrue(texts.contains("Enter the C code that computes the outputs y0 from the inputs u0, the states"
                    + " and the parameters."), texts.toString());
            assertTrue(texts.contains("Enter the C code that computes the next values of the discrete states xD"
                    + " from the inputs u0, the states and the parameters."), texts.toString());
        } finally {
            EventQueue.invokeAndWait(() -> b[0].dispose());
        }
    }
}
