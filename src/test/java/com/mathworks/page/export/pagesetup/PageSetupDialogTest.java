package com.mathworks.page.export.pagesetup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Page setup (the host's pagesetupdlg): the dialog is made from the figure's paper properties; the
 * user picks A4 on the Paper tab and presses OK; the engine is told and reads back A4 and its size.
 */
class PageSetupDialogTest {

    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName()))
                return child;
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void a4PickedOnThePaperTabIsHandedBackOnOk() throws Exception {
        Object[] keys = { "PaperUnits", "PaperType", "PaperSize", "PaperPositionMode", "PaperPosition",
                "PaperOrientation", "FigSize" };
        Object[] vals = { "inches", "usletter", new double[] { 8.5, 11 }, "auto",
                new double[] { 1.25, 3.25, 6, 4.5 }, "portrait", new double[] { 6, 4.5 } };
        final PageSetupDialog dialog = PageSetupDialog.create("Page Setup", keys, vals);
        final List<Object> posted = new ArrayList<Object>();
        dialog.getCallback().addListener(posted::add);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) named(dialog, "Combo_PaperType")).setSelectedItem("A4");
            ((AbstractButton) named(dialog, "Btn_PageSetupOK")).doClick();
        });
        assertEquals(1, posted.size());
        assertFalse(dialog.isCanceled());
        Object[] data = dialog.getSetupData();
        assertEquals("A4", data[1]);
        assertArrayEquals(new double[] { 8.267716, 11.692913 }, (double[]) data[2], 1e-6);
        // auto position: the figure stays centred on the new paper
        assertArrayEquals(new double[] { 1.133858, 3.5964565, 6, 4.5 }, (double[]) data[4], 1e-6);
    }
}
