/*
 * Hosts a scope's measurement panels in a scrollable column with an Add Measurement button, and
 * keeps the registry of measurement types they can select. validTypes holds the enabled names
 * offered to panels, allTypes every created name, and allTypesAndExpr maps a name to its
 * MeasurementType with expression and cursor visibility. Adding a measurement asks the ChannelSet
 * for a new channel, and add(MeasurementChannel) wraps a channel in a MeasurementUI placed in the
 * grid. The pane-removal context menu is attached while no panels are held, and enabling,
 * disabling or deleting a type is pushed to every panel.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJButton;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class MeasurementPane extends ScopePane implements ActionListener {
    /**
     * Values stored under the ACTION client property or passed to the context menu, then
     * dispatched in actionPerformed.
     */
    private final static int ADD_BUTTON = 0;
    private final static int DELETE_PANEL = 1;
    private final static String DUPLICATE_TYPE = "The specified measurement type already exists: ";


    /**
     * Cursor visibility codes given to each MeasurementType; the built-in types use one of these
     * three.
     */
    protected final static int HORIZONTAL = 0;
    protected final static int VERTICAL = 1;
    protected final static int NONE = 2;

    private JPanel panel;
    /**
     * MeasurementUI children in insertion order; null until the first add, which the null checks
     * below rely on.
     */
    private Vector panels;
    private JPanel gridPanel;

    protected Vector validTypes;
    protected Vector allTypes;
    protected Hashtable allTypesAndExpr;

    protected ChannelSet channelSet;
    protected Scope scope;

    protected MJButton addButton;
    protected ScopeContextMenu contextMenu;

    public MeasurementPane(Scope _scope) {
        super("Measurements");
        scope = _scope;
        // Types must exist before createView, though the panels that read them are only created
        // later through add.
        initializeCursorTypes();

        panel = new JPanel(new BorderLayout(0, 0));
        // Preferred and maximum size pin the pane to a 190 pixel height; extra measurements scroll
        // inside the scroll pane.
        panel.setPreferredSize(new Dimension(preferredWidth, 190));
        panel.setMaximumSize(new Dimension(preferredWidth, 190));
        Border border1 = BorderFactory.createRaisedBevelBorder();
        Border border2 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        panel.setBorder(BorderFactory.createCompoundBorder(border1, border2));

        // Right-click menu for removing the whole pane; add and remove attach it only while the
        // pane has no panels.
        contextMenu = new ScopeContextMenu(this, "Remove Measurement Panel", DELETE_PANEL);
        contextMenu.addContextMenu(panel);

        createView();
    }

    private void initializeCursorTypes() {
        validTypes = new Vector();
        validTypes.addElement("None");
        validTypes.addElement("Horiz");
        validTypes.addElement("Vert");
        validTypes.addElement("Max");
        validTypes.addElement("Min");
        validTypes.addElement("Mean");
        validTypes.addElement("Pk2Pk");
        validTypes.addElement("Freq");
        validTypes.addElement("Period");
        validTypes.addElement("RMS");
        validTypes.addElement("STD");

        allTypes = new Vector();
        allTypes.addElement("None");
        allTypes.addElement("Horiz");
        allTypes.addElement("Vert");
        allTypes.addElement("Max");
        allTypes.addElement("Min");
        allTypes.addElement("Mean");
        allTypes.addElement("Pk2Pk");
        allTypes.addElement("Freq");
        allTypes.addElement("Period");
        allTypes.addElement("RMS");
        allTypes.addElement("STD");

        // Every built-in name maps to a MeasurementType, and the keys match the names in both
        // vectors, so all built-ins start enabled.
        allTypesAndExpr = new Hashtable();
        allTypesAndExpr.put("None",
                new MeasurementType(this, "None", "", NONE));
        allTypesAndExpr.put("Horiz",
                new MeasurementType(this, "Horiz",
                        "Horiz", HORIZONTAL));
        allTypesAndExpr.put("Vert",
                new MeasurementType(this, "Vert",
                        "Vert", VERTICAL));
        allTypesAndExpr.put("Max",
                new MeasurementType(this, "Max",
                        "max", HORIZONTAL));
        allTypesAndExpr.put("Min",
                new MeasurementType(this, "Min",
                        "min", HORIZONTAL));
        allTypesAndExpr.put("Mean",
                new MeasurementType(this, "Mean",
                        "mean", HORIZONTAL));
        allTypesAndExpr.put("Pk2Pk",
                new MeasurementType(this, "Pk2Pk",
                        "peak2peak", NONE));
        allTypesAndExpr.put("Freq",
                new MeasurementType(this, "Freq",
                        "frequency", NONE));
        allTypesAndExpr.put("Period",
                new MeasurementType(this, "Period",
                        "period", NONE));
        allTypesAndExpr.put("RMS",
                new MeasurementType(this, "RMS",
                        "rms", HORIZONTAL));
        allTypesAndExpr.put("STD",
                new MeasurementType(this, "STD",
                        "std", HORIZONTAL));

    }

    public void createView() {
        JPanel vertFlowPanel = new JPanel(new VertFlowLayout(3));
        JScrollPane sPane = new JScrollPane(vertFlowPanel);
        sPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Zero rows means a single column of any length, with 5 pixels between measurement panels.
        gridPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        JPanel gridPanel1 = new JPanel(new BorderLayout());
        gridPanel1.add(gridPanel, BorderLayout.CENTER);
        vertFlowPanel.add(gridPanel1);
        panel.add(sPane);

        addButton = new MJButton("Add Measurement");
        addButton.setFocusTraversable(false);
        addButton.setPreferredSize(new Dimension(73, 23));
        // The integer tag lets actionPerformed tell this button apart from other sources sharing
        // this listener.
        addButton.putClientProperty("ACTION", new Integer(ADD_BUTTON));
        addButton.addActionListener(this);
        panel.add(addButton, BorderLayout.SOUTH);

        add(panel, BorderLayout.CENTER);

    }

    public void enableComponents(boolean value) {
        addButton.setEnabled(value);
    }

    public void actionPerformed(ActionEvent evt) {
        JComponent source = (JComponent) evt.getSource();
        // Every source reaching here needs an Integer ACTION client property for the cast and
        // unboxing to succeed.
        int action = ((Integer) source.getClientProperty("ACTION")).intValue();

        switch (action) {
            case ADD_BUTTON:
                if (validTypes != null && validTypes.size() > 0) {
                    // New measurements start with the first enabled type, None unless that type
                    // was disabled; channelSet must already be set through setChannelSet, and a
                    // null result adds nothing.
                    MeasurementChannel measurementChannel = channelSet.createMeasurement((String) validTypes.elementAt(0));
                    if (measurementChannel == null) return;
                    channelSet.addMeasurement(measurementChannel);
                }
                break;
            case DELETE_PANEL:
                scope.removeMeasurementPane();
                break;
        }
    }

    public void add(MeasurementChannel channel) {
        if (panels == null) panels = new Vector();

        MeasurementUI meas = new MeasurementUI(channel, this, channelSet);

        panels.addElement(meas);
        gridPanel.add(meas);
        // validate re-lays out the grid now that a child was added to a possibly visible
        // container; repaint draws the result.
        this.panel.validate();
        this.panel.repaint();

        // panels cannot be empty right after addElement, so the pane-removal menu is detached as
        // soon as a measurement exists.
        if (panels.size() > 0) contextMenu.removeContextMenu(panel);
    }

    /**
     * Compares channels with equals and returns the first matching panel, or null when none
     * matches.
     */
    public MeasurementUI findMeasurementUI(MeasurementChannel channel) {
        for (int i = 0; i < panels.size(); i++) {
            MeasurementUI panel = (MeasurementUI) panels.elementAt(i);

            if (panel.getMeasurementChannel().equals(channel)) {
                return panel;
            }
        }

        return null;
    }

    /**
     * Calls delete on each panel but leaves them in panels and in the grid.
     */
    public void delete() {
        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {
            MeasurementUI panel = (MeasurementUI) panels.elementAt(i);
            panel.delete();
        }
    }

    public void delete(MeasurementUI panel) {
        remove(panel);
        panel.delete();
    }

    public void remove(MeasurementUI panel) {
        panels.removeElement(panel);
        gridPanel.remove(panel);
        this.panel.validate();
        this.panel.repaint();
        // Once the last panel goes, the pane can again be removed through its context menu.
        if (panels.size() == 0) contextMenu.addContextMenu(this.panel);
    }

    /**
     * Resets each panel's measurement store; an exception from one panel is swallowed so the
     * remaining panels still reset.
     */
    protected void reset() {
        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {

            try {
                MeasurementUI panel = (MeasurementUI) panels.elementAt(i);
                panel.getMeasurementChannel().getMeasurementStore().reset();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only panels currently showing that type name receive measType.
     */
    public void setUIShowCursor(String type, MeasurementType measType) {
        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {
            MeasurementUI panel = (MeasurementUI) panels.elementAt(i);
            if (panel.getSelectedType().equals(type))
                panel.enableShowCursor(measType);
        }
    }

    public void updateChannels() {
        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {
            ((MeasurementUI) panels.elementAt(i)).channelsCallback();
        }
    }

    /**
     * Records the name in allTypes only; it is not enabled and gets no MeasurementType. Returns
     * false for a name that already exists.
     */
    public boolean createMeasurementType(String type) {

        if (allTypes.contains(type)) return false;
        else {
            allTypes.addElement(type);
            return true;
        }
    }

    /**
     * Enables a type and adds it to every panel's list; an already enabled type returns at once
     * without touching panels. A known but disabled type is re-enabled with its stored
     * MeasurementType, so expr and visibility are ignored; an unknown type is registered with
     * them.
     */
    public void addMeasurementType(String type, String expr, int visibility) {
        if (validTypes.contains(type)) return;
        else {
            if (allTypesAndExpr.containsKey(type)) {
                validTypes.addElement(type);
            }
            else {
                MeasurementType measType = new MeasurementType(this, type, expr, visibility);
                validTypes.addElement(type);
                allTypesAndExpr.put(type, measType);
                if (!allTypes.contains(type)) allTypes.addElement(type);
            }
        }

        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {
            MeasurementUI panel = (MeasurementUI) panels.elementAt(i);
            panel.add(type);
        }
    }

    /**
     * Disables a type and drops it from every panel, but keeps it in allTypes and allTypesAndExpr
     * so addMeasurementType can restore it unchanged.
     */
    public void removeMeasurementType(String type) {
        if (!validTypes.contains(type)) return;
        else {
            validTypes.removeElement(type);
        }

        if (panels == null) return;
        for (int i = 0; i < panels.size(); i++) {
            MeasurementUI panel = (MeasurementUI) panels.elementAt(i);
            panel.remove(type);
        }
    }

    /**
     * Unlike removeMeasurementType, also forgets the name and its MeasurementType, so a later add
     * with that name builds a new one from its arguments.
     */
    public void deleteMeasurementType(String type) {
        removeMeasurementType(type);
        allTypes.removeElement(type);
        allTypesAndExpr.remove(type);
    }

    public void setChannelSet(ChannelSet channelSet) {
        this.channelSet = channelSet;
    }

    /**
     * Returns the field itself, so changes made by a caller change the pane's enabled types.
     */
    protected Vector getMeasurementTypes() {
        return validTypes;
    }

    protected Vector getAllCreatedMeasurementTypes() {
        return allTypes;
    }

    protected boolean isMeasurementTypeEnabled(String type) {
        return validTypes.contains(type);
    }

    protected MeasurementType getMeasurementType(String type) {
        return (MeasurementType) allTypesAndExpr.get(type);
    }

    protected Scope getScope() {
        return scope;
    }

    public String getType() {
        return "MeasurementPane";
    }

    /**
     * Only data, math and reference channels are offered as measurement sources; other Channel
     * kinds are skipped.
     */
    protected Vector getChannelNames() {
        Vector channelNames = new Vector();
        Vector channels = channelSet.getChannels();

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = (Channel) channels.elementAt(i);
            if (channel instanceof DataChannel ||
                    channel instanceof MathChannel ||
                    channel instanceof ReferenceChannel) {
                channelNames.addElement(channel.getName());
            }
        }

        return channelNames;
    }

    /**
     * Returns null if no panel was ever added, but an empty array once all panels are removed;
     * MeasurementExporter treats null as no measurements.
     */
    public Object[] getChildren() {
        if (panels == null) return null;
        else {
            Object[] ret = new Object[panels.size()];
            for (int i = 0; i < panels.size(); i++)
                ret[i] = panels.elementAt(i);
            return ret;
        }
    }

    public void contextMenuCallback(String value, JMenuItem source, JComponent invoker) {
        // The invoker is cast to the MeasurementUI the menu was opened on.
        MeasurementUI panel = (MeasurementUI) invoker;

        if (value.equals("Edit")) {
            panel.edit();
        }
        else if (value.equals("Delete")) {
            // The panel is torn down first, then removed from the list and grid, which restores
            // the pane menu if it was the last.
            panel.delete();
            remove(panel);
        }
    }
}
