package com.mathworks.toolbox.simulink.maskeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/** The engine opens the mask editor on a block's mask: a parameter is added, made a popup, and OK goes to the engine. */
class MaskEditorTest {

    private static String[] one(String s) {
        return new String[] {s};
    }

    @Test
    void addPopupParameterAndApply() throws Exception {
        NativeMatlab.startEngine(false);
        MaskEditor[] m = new MaskEditor[1];
        EventQueue.invokeAndWait(() -> {
            m[0] = MaskEditor.CreateMaskEditor("untitled/Subsystem");
            m[0].setBlockHandle(5.0);
            m[0].setMaskParameters(one("Gain"), one("k"), one("edit"), one(""), one("on"), one("off"),
                    one("k"), one("2"), one(""), one("on"), one("on"), one(""), one("Main"));
        });
        try {
            TableModel model = m[0].getMaskParameters().getModel();
            assertEquals(Boolean.FALSE, model.getValueAt(0, 5));
            EventQueue.invokeAndWait(() -> {
                m[0].getMaskParameters().setRowSelectionInterval(0, 0);
                m[0].getAddButton().doClick();
            });
            assertEquals(2, model.getRowCount());
            assertEquals("Main", model.getValueAt(1, 12));
            EventQueue.invokeAndWait(() -> m[0].getMaskParameters().setRowSelectionInterval(1, 1));
            assertFalse(m[0].getPopupArea().isEnabled());
            EventQueue.invokeAndWait(() -> model.setValueAt("popup", 1, 2));
            assertTrue(m[0].getPopupArea().isEnabled());
            EventQueue.invokeAndWait(() -> m[0].getOKButton().doClick());
            for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("maskedit"); i++) {
                Thread.sleep(100);
            }
            assertTrue(NativeMatlab.evaluated().contains("maskedit"));
        } finally {
            EventQueue.invokeAndWait(() -> m[0].dispose());
        }
    }
}
