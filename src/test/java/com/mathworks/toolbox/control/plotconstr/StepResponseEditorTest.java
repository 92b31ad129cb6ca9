package com.mathworks.toolbox.control.plotconstr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.toolbox.control.util.MJNumericalTextField;

import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The step response requirement editor: a value typed in a field goes to the engine, which
 * evaluates it in the base workspace; a number or a workspace scalar becomes the field's value,
 * and an expression that is no number is refused (the value stays).
 */
class StepResponseEditorTest {
    @Test
    void typedValueIsEvaluatedByTheEngineAndAnInvalidOneRefused() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.assign("tr", Double.valueOf(0.8));
        int before = NativeMatlab.evaluated().size();
        StepResponseEditor[] editor = new StepResponseEditor[1];
        List<Object> changes = new CopyOnWriteArrayList<Object>();
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new StepResponseEditor(new String[] {"Initial value", "Step time", "Rise time",
                "Settling time", "% Overshoot", "Final value", "% Rise", "% Settling", "% Undershoot"},
                new Font("Dialog", Font.PLAIN, 12));
            editor[0].getEditBox(3).addPropertyChangeListener("numValue", e -> changes.add(e.getNewValue()));
        });
        MJNumericalTextField rise = editor[0].getEditBox(3);
        assertEquals("edtRiseTime", rise.getName());

        type(rise, "5");
        waitFor(() -> changes.size() == 1);
        assertEquals(5.0, rise.getValue());
        type(rise, "abc");
        type(rise, "tr");
        waitFor(() -> Double.valueOf(0.8).equals(rise.getValue()));
        assertEquals(2, changes.size());
        assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("evalin"));
    }

    private static void type(MJNumericalTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.mouseClicked(null);
            field.replaceSelection(text);
            field.postActionEvent();
        });
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
