/*
 * Base panel for an inspector-style page, with a list of named items on top and a property view
 * for an object registry below. A subclass calls createPropertyPage once to build the widgets. It
 * supplies names through getListedNames and reacts to list picks through valueChanged, both of
 * which do nothing here. update then refills the list from getListedNames.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.ide.inspector.PropertyView;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertyPage extends JPanel
        implements ListSelectionListener {
    /**
     * A single space, so an empty list still shows one blank row rather than none.
     */
    protected static final String[] EMPTY_STRING_ARRAY = {" "};
    protected JList listBox;

    public PropertyPage() {
        setLayout(new BorderLayout());
        setSize(384, 416);
    }

    /**
     * Must run before update, which uses listBox. A null names array gives the blank row with
     * nothing selected; otherwise the first name is selected.
     */
    protected void createPropertyPage(String itemType, String[] names, ObjectRegistry registry) {
        JPanel topPanel = new JPanel(new BorderLayout(6, 0));
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 2, 6));
        add(topPanel, "North");
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(new JLabel("Select the " + itemType + ":"), "North");
        if (names != null) {
            this.listBox = new JList(names);
            this.listBox.setSelectedIndex(0);
        } else {
            this.listBox = new JList(EMPTY_STRING_ARRAY);
        }
        this.listBox.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(this.listBox);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(31, 80));
        listPanel.add(scrollPane, "Center");
        topPanel.add(listPanel, "South");
        JPanel propertyPanel = new JPanel(new BorderLayout(6, 0));
        propertyPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 10, 6));
        add(propertyPanel, "Center");
        // The property view is built once from the registry given here; update does not rebuild
        // it.
        propertyPanel.add(new PropertyView(registry), "Center");
        propertyPanel.add(new JLabel("Edit the selected " + itemType + " properties:"), "North");
    }

    /**
     * Returns the first pane in the vector. When the vector is null or empty, it shows an error
     * named after the item type and returns null, so callers must check for null.
     */
    protected JPanel getPane(String itemType, Vector panes) {
        if ((panes != null) && (panes.size() > 0))
            return (JPanel) panes.elementAt(0);
        TMStringUtil.error("No " + itemType, "There are no " + itemType.toLowerCase() + ".");
        return null;
    }

    public void update() {
        // A null result shows the blank row; any array replaces the list contents and selects the
        // first entry.
        String[] listedNames = getListedNames();
        if (listedNames == null) {
            this.listBox.setListData(EMPTY_STRING_ARRAY);
        } else {
            this.listBox.setListData(listedNames);
            this.listBox.setSelectedIndex(0);
        }
        validate();
    }

    public void valueChanged(ListSelectionEvent event) {
    }

    protected String[] getListedNames() {
        return null;
    }
}
