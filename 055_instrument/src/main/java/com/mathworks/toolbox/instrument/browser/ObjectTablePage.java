package com.mathworks.toolbox.instrument.browser;

import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The page of the instrument object levels: the history of the objects made (type, description,
 * constructor), those of the level selected (0 all, 1 interface, 2 device objects).
 */
public class ObjectTablePage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    /** One row a made object: its level (1 interface, 2 device), type, description, constructor. */
    private final Vector<String[]> history = new Vector<String[]>();
    private final DefaultTableModel model = new DefaultTableModel(new String[] {"Type", "Description", "Constructor"}, 0) {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private int level = 0;

    public ObjectTablePage() {
        setName("Object Table Page");
        setLayout(new BorderLayout());
        JTable table = new JTable(model);
        table.setName("Object History Table");
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void addInterfaceData(String type, String description, String constructor) {
        history.addElement(new String[] {"1", type, description, constructor});
        show(level);
    }

    public void addDeviceData(String type, String description, String constructor) {
        history.addElement(new String[] {"2", type, description, constructor});
        show(level);
    }

    /** Shows the level of node (its user data). */
    public void update(BrowserTreeNode node) {
        show(((Integer) node.getUserData()).intValue());
    }

    private void show(int newLevel) {
        level = newLevel;
        model.setRowCount(0);
        for (String[] row : history)
            if (level == 0 || row[0].equals(String.valueOf(level)))
                model.addRow(new Object[] {row[1], row[2], row[3]});
    }

    /** Drops the rows of the level (0 all) whose constructor an earlier row has. */
    public void removeDuplicates(int removeLevel) {
        Vector<String> seen = new Vector<String>();
        for (int i = 0; i < history.size(); i++) {
            String[] row = history.elementAt(i);
            if (removeLevel != 0 && !row[0].equals(String.valueOf(removeLevel)))
                continue;
            if (seen.contains(row[3]))
                history.removeElementAt(i--);
            else
                seen.addElement(row[3]);
        }
        show(level);
    }

    public void save(BrowserConfigFileWriter writer, Element rootElement) {
        Element objects = writer.addNode(rootElement, "HistoryObjects");
        for (String[] row : history) {
            Element object = writer.addNode(objects, "Object");
            object.setAttribute("Level", row[0]);
            object.setAttribute("Type", row[1]);
            object.setAttribute("Description", row[2]);
            object.setAttribute("Constructor", row[3]);
        }
    }

    public void load(Element objects) {
        NodeList list = objects.getElementsByTagName("Object");
        for (int i = 0; i < list.getLength(); i++) {
            Element object = (Element) list.item(i);
            history.addElement(new String[] {object.getAttribute("Level"), object.getAttribute("Type"),
                    object.getAttribute("Description"), object.getAttribute("Constructor")});
        }
        show(level);
    }
}
