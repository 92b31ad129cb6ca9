package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.MIDComboTablePanel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.MIDTable;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver editor opens on a driver file, shows its groups, properties and functions, and saves an edited function. */
class MIDToolTest {

    @Test
    void editsAFunctionOfADriverFileAndSavesIt(@TempDir Path dir) throws Exception {
        DefaultDriverModel model = new DefaultDriverModel();
        DriverGroup channel = model.createGroup("Channel");
        model.add(channel);
        model.add(model.createProperty("Offset", channel));
        DriverFunction measure = model.createFunction("measure", channel);
        measure.addCommand("MEAS?", "ASCII", "numeric");
        model.add(measure);
        model.save(dir.resolve("meter").toString());
        String file = model.getFileName();

        MIDTool[] tool = new MIDTool[1];
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            tool[0] = MIDTool.openDocument(file);
            JTree tree = find(tool[0].getContentPane(), JTree.class, "DriverTree");
            for (int i = 0; i < tree.getRowCount(); i++)
                rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
            tree.setSelectionRow(rows.indexOf("measure()"));
            find(tool[0].getContentPane(), JTextArea.class, null).setText("Reads the value.");
            JComboBox<?> entry = find(find(tool[0].getContentPane(), MIDComboTablePanel.class, null), JComboBox.class, null);
            entry.getEditor().setItem("*TRG");
            find(tool[0].getContentPane(), JButton.class, "Add").doClick();
            find(tool[0].getJMenuBar(), JMenuItem.class, "Save").doClick();
            tool[0].dispose();
        });
        assertEquals(List.of("meter.mdd", "parent", "Channel", "Offset", "measure()"), rows);

        DefaultDriverModel saved = new DefaultDriverModel(file, 0);
        DriverFunction read = saved.getFunction("measure", saved.getGroup("Channel"));
        assertNotNull(read);
        assertEquals("Reads the value.", read.getDescription());
        assertEquals(2, read.getCommandCount());
        assertEquals("*TRG", read.getCommand(1));
        assertEquals("None", read.getOutputType(1));
    }

    @Test
    void addsACommandAfterLongerMCodeWasTypedAndTheStyleSwitchedBack(@TempDir Path dir) throws Exception {
        DefaultDriverModel model = new DefaultDriverModel();
        DriverGroup channel = model.createGroup("Channel");
        model.add(channel);
        model.add(model.createFunction("measure", channel));
        model.save(dir.resolve("meter").toString());

        int[] commands = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            MIDTool tool = MIDTool.openDocument(model.getFileName());
            JTree tree = find(tool.getContentPane(), JTree.class, "DriverTree");
            tree.setSelectionRow(tree.getRowCount() - 1);
            MIDComboTablePanel commandPanel = find(tool.getContentPane(), MIDComboTablePanel.class, null);
            JComboBox<?> style = find(tool.getContentPane(), JComboBox.class, null);
            style.setSelectedIndex(1);
            SyntaxTextPane code = find(tool.getContentPane(), SyntaxTextPane.class, null);
            code.setText("x = 1;");
            code.setCaretPosition(code.getDocument().getLength());
            style.setSelectedIndex(0);
            find(commandPanel, JComboBox.class, null).getEditor().setItem("*TRG");
            find(commandPanel, JButton.class, "Add").doClick();
            commands[0] = find(commandPanel, MIDTable.class, null).getRowCount();
            tool.dispose();
        });
        assertEquals(1, commands[0]);
    }

    private static <T> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName())))
            return type.cast(c);
        if (c instanceof JMenu)
            c = ((JMenu) c).getPopupMenu();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
