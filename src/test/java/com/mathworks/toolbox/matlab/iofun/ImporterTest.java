package com.mathworks.toolbox.matlab.iofun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJTree;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** HDF import tool (078): the host opens it with a file's tree; a dataset's metadata shows and it imports. */
class ImporterTest {

    private static <T> List<T> find(Component c, Class<T> type, List<T> out) {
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

    @Test
    void selectsADatasetAndImportsIt() throws Exception {
        NativeMatlab.startEngine(false);
        DataNode file = DataNodeFactory.createDefaultNode("example.hdf", "File");
        DataNode data = DataNodeFactory.createDefaultNode("Temperature", "SDS");
        data.setMetaDataDisplay("Rank: 2\nDimensions: 10 x 20");
        file.add(data);
        Importer[] tool = new Importer[1];
        SwingUtilities.invokeAndWait(() -> {
            tool[0] = Importer.getInstance();
            tool[0].addNewFile(file);
            tool[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            MJTree tree = find(tool[0], MJTree.class, new ArrayList<>()).get(0);
            tree.setSelectionPath(new TreePath(data.getPath()));
        });
        SwingUtilities.invokeAndWait(() -> {
            MetaDataDisplay meta = find(tool[0], MetaDataDisplay.class, new ArrayList<>()).get(0);
            assertEquals("Rank: 2\nDimensions: 10 x 20", meta.getText());
            JTextField variable = find(tool[0], JTextField.class, new ArrayList<>()).get(0);
            assertEquals("Temperature", variable.getText());
            variable.setText("temp");
            for (AbstractButton b : find(tool[0], AbstractButton.class, new ArrayList<>())) {
                if ("ImportButton".equals(b.getName())) {
                    b.doClick();
                }
            }
        });
        boolean seen = false;
        for (int i = 0; i < 50 && !seen; i++) {
            seen = NativeMatlab.evaluated().stream().anyMatch(s -> s.contains("hdftool"));
            Thread.sleep(100);
        }
        assertTrue(seen, NativeMatlab.evaluated().toString());
        SwingUtilities.invokeAndWait(() -> tool[0].setVisible(false));
    }

    @Test
    void closeFileClosesTheFileOfTheTreeSelectedLast() throws Exception {
        NativeMatlab.startEngine(false);
        DataNode hdf = DataNodeFactory.createDefaultNode("swath.hdf", "File");
        DataNode sds = DataNodeFactory.createDefaultNode("Pressure", "SDS");
        hdf.add(sds);
        DataNode eos = DataNodeFactory.createDefaultNode("swath.hdf", "File");
        DataNode field = DataNodeFactory.createDefaultNode("Wind", "SDS");
        eos.add(field);
        Importer[] tool = new Importer[1];
        SwingUtilities.invokeAndWait(() -> {
            tool[0] = Importer.getInstance();
            tool[0].addNewFile(hdf, eos);
            tool[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox<?> view : find(tool[0], JComboBox.class, new ArrayList<JComboBox>())) {
                if ("ViewSelector".equals(view.getName())) {
                    view.setSelectedItem("Both");
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            for (MJTree tree : find(tool[0], MJTree.class, new ArrayList<>())) {
                if ("Tree2".equals(tree.getName())) {
                    tree.setSelectionPath(new TreePath(field.getPath()));
                }
            }
            for (MJTree tree : find(tool[0], MJTree.class, new ArrayList<>())) {
                if ("Tree1".equals(tree.getName())) {
                    tree.setSelectionPath(new TreePath(sds.getPath()));
                }
            }
            JMenu file = tool[0].getJMenuBar().getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "Close File".equals(file.getItem(i).getText())) {
                    file.getItem(i).doClick();
                }
            }
        });
        assertNull(hdf.getParent());
        assertNull(eos.getParent());
        SwingUtilities.invokeAndWait(() -> tool[0].setVisible(false));
    }
}
