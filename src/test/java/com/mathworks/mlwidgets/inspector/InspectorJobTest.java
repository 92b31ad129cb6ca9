package com.mathworks.mlwidgets.inspector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.mde.inspector.Inspector;
import com.mathworks.mlservices.MLInspectorServices;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Property inspector (run under Xvfb): the host's inspector services open it on a Java object,
 * its properties are listed with their values, an edit changes the object, and a value the
 * object refuses is not kept; an edit in a custom editor's dialog (colour, array) reaches the
 * object on OK, and a cell shows the value its object took.
 */
class InspectorJobTest {

    @Test
    void listsAnObjectsPropertiesAndAnEditChangesIt(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        JButton button = new JButton("Press me");
        MLInspectorServices.inspectObject(button);

        Map<String, PropertyCell> cells = cells("text");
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

    /** The inspector's cells by property name, once the named property is listed. */
    private static Map<String, PropertyCell> cells(String wanted) throws Exception {
        Map<String, PropertyCell> cells = new HashMap<>();
        for (int i = 0; i < 100 && !cells.containsKey(wanted); i++) {
            Thread.sleep(100);
            cells.clear();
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
        return cells;
    }

    public static class Tank {
        private String fName = "Tank A";
        private Color fColor = Color.red;
        private double[] fLevels = { 1, 2 };
        public String getName() { return fName; }
        public void setName(String name) { fName = name; }
        public Color getColor() { return fColor; }
        public void setColor(Color color) { fColor = color; }
        public double[] getLevels() { return fLevels; }
        public void setLevels(double[] levels) { fLevels = levels; }
    }

    private static <T extends Component> List<T> find(Component c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) {
            out.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                find(child, type, out);
            }
        }
        return out;
    }

    /** Opens the cell's custom editor in its dialog and gives the dialog to the edit, then OK. */
    private static void editInDialog(PropertyCell cell, Consumer<PropertyDialog> edit) throws Exception {
        SwingUtilities.invokeAndWait(cell::invokeContentEditor);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof PropertyDialog && w.isShowing()) {
                    edit.accept((PropertyDialog) w);
                    for (JButton b : find(w, JButton.class, new ArrayList<>())) {
                        if ("OK".equals(b.getText())) {
                            b.doClick();
                        }
                    }
                }
            }
        });
    }

    @Test
    void customEditorsApplyOnOkAndTheCellsShowTheNewValues(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        Tank tank = new Tank();
        MLInspectorServices.inspectObject(tank);
        Map<String, PropertyCell> cells = cells("levels");

        // the colour editor: Blue to 100 (per cent), OK
        editInDialog(cells.get("color"), dialog -> {
            JTextField blue = find(dialog, JTextField.class, new ArrayList<>()).get(2);
            blue.setText("100");
            blue.postActionEvent();
        });
        assertEquals(new Color(255, 0, 255), tank.getColor());

        // the array editor: Append, 2.7 in the new row, OK
        editInDialog(cells.get("levels"), dialog -> {
            find(dialog, JButton.class, new ArrayList<>()).stream()
                    .filter(b -> !b.getText().isEmpty() && !"OK".equals(b.getText())).findFirst().get().doClick();
            JTable table = find(dialog, JTable.class, new ArrayList<>()).get(0);
            table.setRowSelectionInterval(2, 2);
            table.editCellAt(2, 0);
            ((JTextField) table.getEditorComponent()).setText("2.7");
            table.getCellEditor().stopCellEditing();
        });
        assertArrayEquals(new double[] { 1, 2, 2.7 }, tank.getLevels());

        // a new name typed in the cell: the object takes it, and the cell shows it
        PropertyCell name = cells.get("name");
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = find(name.getEditorComponent(), JTextField.class, new ArrayList<>()).get(0);
            field.setText("Tank C");
            // the field loses the focus (its focus listeners, as the focus manager calls them)
            for (FocusListener l : field.getFocusListeners()) {
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
        assertEquals("Tank C", tank.getName());
        String[] shown = new String[1];
        for (int i = 0; i < 100 && !"Tank C".equals(shown[0]); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() ->
                    shown[0] = find(name.getRendererComponent(), JLabel.class, new ArrayList<>()).get(0).getText());
        }
        assertEquals("Tank C", shown[0]);
    }
}
