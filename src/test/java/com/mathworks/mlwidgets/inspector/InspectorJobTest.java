package com.mathworks.mlwidgets.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.mde.inspector.Inspector;
import com.mathworks.mlservices.MLInspectorServices;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Property inspector (run under Xvfb): the host's inspector services open it on a Java object,
 * its properties are listed with their values, an edit changes the object, and a value the
 * object refuses is not kept.
 */
class InspectorJobTest {

    @Test
    void listsAnObjectsPropertiesAndAnEditChangesIt(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        JButton button = new JButton("Press me");
        MLInspectorServices.inspectObject(button);

        Map<String, PropertyCell> cells = new HashMap<>();
        for (int i = 0; i < 100 && !cells.containsKey("text"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                Inspector inspector = Inspector.getInstance();
                if (inspector == null) {
                    return;
                }
                PropertyViewTreeTable table = inspector.getPropertyView().fTreeTable;
                for (int r = 0; r < table.getRowCount(); r++) {
                    Object node = table.getValueAt(r, 1);
                    if (node instanceof PropertyItemNode) {
                        PropertyCell cell = ((PropertyItemNode) node).getPropertyCell();
                        cells.put(cell.getName(), cell);
                    }
                }
            });
        }
        assertEquals(true, MLInspectorServices.isInspectorOpen());
        PropertyCell text = cells.get("text");
        assertNotNull(text);
        assertEquals("Press me", text.getEditor().getAsText());
        assertEquals(true, cells.containsKey("enabled"));

        SwingUtilities.invokeAndWait(() -> text.getEditor().setAsText("Pressed"));
        assertEquals("Pressed", button.getText());

        PropertyCell mnemonicIndex = cells.get("displayedMnemonicIndex");
        SwingUtilities.invokeAndWait(() -> mnemonicIndex.getEditor().setAsText("42"));
        assertEquals(-1, button.getDisplayedMnemonicIndex());
        assertEquals("-1", mnemonicIndex.getEditor().getAsText());
    }
}
