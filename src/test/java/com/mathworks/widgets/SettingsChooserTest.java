package com.mathworks.widgets;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The settings chooser: the "active settings" label sits above the chosen file combo box.
 */
class SettingsChooserTest {

    @Test
    void theLabelSitsAboveTheFileComboBox() throws Exception {
        AtomicReference<FileComboBox> combo = new AtomicReference<>();
        AtomicReference<JPanel> panel = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            combo.set(new FileComboBox(new FileComboBox.FileChosenCallback() {
                public boolean saveAs(File file) { return true; }
                public boolean acceptChange(Object currentItem, Object newItem) { return true; }
                public boolean fileChosen(File file) { return true; }
                public void otherItemChosen(Object otherItem) { }
            }));
            MJAbstractAction restore = new MJAbstractAction("Restore") {
                public void actionPerformed(ActionEvent e) { }
            };
            panel.set(new SettingsChooser(combo.get(), restore).getPanel());
            panel.get().setSize(panel.get().getPreferredSize());
            panel.get().doLayout();
        });
        SwingUtilities.invokeAndWait(() -> {
            Component label = panel.get().getComponent(0);
            Component box = panel.get().getComponent(1);
            assertSame(combo.get().getComponent(), box);
            assertTrue(label.getY() + label.getHeight() <= box.getY());
        });
    }
}
