/*
 * Shows and edits, per port, which target interface is selected and what bit range it uses, in a
 * property table grouped by port type. setPorts installs the ports, hooks a listener that forwards
 * every port property change to this widget's change listeners, applies any saved state that
 * arrived early, and builds the table. setData restores saved selections, and getData writes them
 * out as XML. Each edit to the interface or bit range cells, and each "set all" context menu
 * choice, updates the ports and then asks MATLAB, asynchronously, for default bit ranges and for
 * validation. Those replies are handled on the event dispatch thread, where they set the error
 * highlighting and the Valid property.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TargetInterfaceTable implements ParamWidget<XmlReader> {
    private final Configuration fConfiguration;
    /**
     * Keyed by TargetInterfacePort.getKey(name, portType). Insertion order is kept, so getData and
     * the table grouping both walk the ports in the order setPorts received them.
     */
    private final Map<String, TargetInterfacePort> fPorts;
    private final MJPanel fComponent;
    private final MulticastChangeListener fChangeListeners;
    private final PropertyChangeSupport fPropertySupport;
    /**
     * Attached to every port in fPorts. Any property change on a port becomes a ChangeEvent sent
     * to fChangeListeners.
     */
    private final PropertyChangeListener fPropertyChangeListener;
    /**
     * Becomes true in setPorts. While it is false, setData only stores its reader in
     * fPendingRestore. reset clears it only when a table had already been built.
     */
    private boolean fLoaded;
    /**
     * Message of the first port reported by validation, or null when none was reported. isValid
     * depends only on this field.
     */
    private String fErrorMessage;
    /**
     * Reader passed to setData before any ports arrived. setPorts applies it and then clears it.
     */
    private XmlReader fPendingRestore;
    private PropertyTable<TargetInterfacePort> fTable;
    /**
     * Highlighter from the latest validation reply. It stays null until the first reply and is
     * swapped out on every later one.
     */
    private PropertyTableHighlighter<TargetInterfacePort> fErrorHighlight;

    public static final String VALID_PROPERTY = "Valid";
    
    /**
     * Matches the column order built in setPorts: name 0, data type 1, interface 2, bit range 3.
     * The context menu and the editor factory both branch on this index.
     */
    private static final int INTERFACE_COLUMN_INDEX = 2;

    public TargetInterfaceTable(Configuration configuration) {
        fConfiguration = configuration;
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fChangeListeners = new MulticastChangeListener();
        fPropertySupport = new PropertyChangeSupport(this);
        fPorts = new LinkedHashMap<String, TargetInterfacePort>();
        fPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(
                PropertyChangeEvent evt) {
                fChangeListeners.stateChanged(new ChangeEvent(TargetInterfaceTable.this));
            }
        };
    }
    
    public List<TargetInterfacePort> getPorts() {
        return new ArrayList<TargetInterfacePort>(fPorts.values());
    }

    public void setPorts(List<TargetInterfacePort> ports) {
        //
        // Initialize table data.
        //
        for (TargetInterfacePort port : fPorts.values()) {
            // Detaching from the old ports stops a replaced port from still firing change events
            // into this widget.
            port.removePropertyChangeListener(fPropertyChangeListener);
        }
        fPorts.clear();
        // The old table is disposed and its component removed, so the panel holds only the table
        // added at the end of this method.
        if (fTable != null) {
            fTable.dispose();
            fComponent.remove(fTable.getComponent());
        }
        for (TargetInterfacePort port : ports) {
            // If two ports share a key, the later one replaces the earlier in the map and keeps
            // the first one's position.
            fPorts.put(port.getKey(), port);
            port.addPropertyChangeListener(fPropertyChangeListener);
        }

        //
        // If the model restored our state before we were initialized (i.e., before
        // our port widget data was retrieved), we hold on to the restored state
        // data and restore it once our port widget data has arrived.
        //
        fLoaded = true;
        // This must run after fLoaded is set; otherwise setData would just store the reader again.
        // validate then asks MATLAB to check the restored values.
        if (fPendingRestore != null) {
            setData(fPendingRestore);
            fPendingRestore = null;
            validate();
        }
        
        //
        // Organize data for the table.
        //
        final Map<String, PropertyTableNode<TargetInterfacePort>> groups
            = new TreeMap<String, PropertyTableNode<TargetInterfacePort>>();
        // The TreeMap orders groups by port type, and within a group the rows follow fPorts order.
        // For example, ports typed Out, In, Out give group In with one row, then group Out with
        // two rows.
        for (final TargetInterfacePort port : fPorts.values()) {
            PropertyTableNode<TargetInterfacePort> group = groups.get(port.getPortType());
            if (group == null) {
                group = new PropertyTableNode<TargetInterfacePort>(null, true, port.getPortType());
                groups.put(port.getPortType(), group);
            }
            // Adds one leaf row for this port under its port type's group node.
            new PropertyTableNode<TargetInterfacePort>(group, false, Arrays.asList(port));
        }
        final List<AbstractPropertyTableColumn<TargetInterfacePort>> columns =
            Arrays.<AbstractPropertyTableColumn<TargetInterfacePort>>asList(
                new NameColumn(),
                new DataTypeColumn(),
                new InterfaceColumn(),
                new BitRangeColumn());
        final PropertyTableModel<TargetInterfacePort> model =
            new PropertyTableModel<TargetInterfacePort>(columns, new ArrayList<PropertyTableNode<TargetInterfacePort>>(groups.values()));
        // Expands every group so all port rows show at first.
        model.expandAll();

        //
        // Create and configure the table.
        //
        fTable = new PropertyTable<TargetInterfacePort>(model, new EditorFactory());
        fTable.setContextMenuCustomizer(new PropertyTableContextMenuCustomizer() {
            public void customize(
                MJPopupMenu menu,
                int row,
                int column) {
                // The menu is added only for the interface column. Editing is stopped before the
                // clicked row's port is read; then a bold title and one item per interface choice
                // of that port are added.
                if (column == INTERFACE_COLUMN_INDEX) {
                    fTable.stopEditing(false);
                    TargetInterfacePort port = fTable.getModel().getValue(row, column);
                    if (port != null) {
                        MJLabel title = new MJLabel(CoderResources.getString("hdl.targetInterface.setAllPorts"));
                        title.setFont(title.getFont().deriveFont(Font.BOLD));
                        menu.add(title);
                        for (String iface : port.getInterfaceChoices()) {
                            menu.add(createInterfaceMenuItem(iface));
                        }
                    }
                }
            }
        });
        fComponent.add(fTable.getComponent());
    }

    /**
     * Applies the chosen interface to every row. Group rows give null from getValue and are
     * skipped. setPortData clears each bit range, and then defaults and validation are requested
     * once for the whole table.
     */
    private MJMenuItem createInterfaceMenuItem(final String iface) {
        return new MJMenuItem(new MJAbstractAction(iface) {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < fTable.getModel().getRowCount(); i++) {
                    TargetInterfacePort port = fTable.getModel().getValue(i, 0);
                    if (port != null) {
                        setPortData(port, iface);
                    }
                }
                updateDefaultBitRanges();
                validate();
            }
        });
    }
    
    /**
     * Ports and fLoaded are cleared only if a table had been built. A reset before the first
     * setPorts therefore leaves pending state alone.
     */
    public void reset() {
        fComponent.removeAll();
        if (fTable != null) {
            fTable.dispose();
            fTable = null;
            for (TargetInterfacePort port : fPorts.values()) {
                port.removePropertyChangeListener(fPropertyChangeListener);
            }
            fPorts.clear();
            fLoaded = false;
        }
    }

    /**
     * Releases the table only; the ports and their listeners stay attached.
     */
    public void dispose() {
        if (fTable != null) {
            fTable.dispose();
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Ignored; the interface and bit range cells stay editable.
     */
    public void setEnabled(boolean enabled) {
        // Table is always editable.
    }

    public boolean isExternalLabelRequired() {
        return false;
    }

    /**
     * A null reader is ignored. Applying saved values does not start validation itself; setPorts
     * validates after a deferred restore.
     */
    public void setData(XmlReader reader) {
        if (reader == null) {
            return;
        }
        
        // If we haven't gotten our port data yet, hold on to the reader and make changes
        // when we get data.
        if (!fLoaded) {
            fPendingRestore = reader;
            return;
        }

        // A Port child is applied only if it has both Name and PortType and matches a known port.
        // An absent SelectedInterface or BitRange leaves the current value unchanged.
        for (XmlReader child = reader.getChild("Port"); child.isPresent(); child = child.next()) {
            String name = child.readText("Name");
            String portType = child.readText("PortType");
            if (name == null || portType == null) {
                continue;
            }
            String key = TargetInterfacePort.getKey(name, portType);
            TargetInterfacePort port = fPorts.get(key);
            if (port != null) {
                String iface = child.readText("SelectedInterface");
                String bitRange = child.readText("BitRange");
                if (iface != null) {
                    port.setSelectedInterface(iface);
                }
                if (bitRange != null) {
                    port.setBitRange(bitRange);
                }
            }
        }
    }

    /**
     * Writes one Port element per port, in fPorts order, then parses the text again so a reader
     * can be returned. DataType is written, but setData does not read it back.
     */
    public XmlReader getData() {
        XmlWriter root = XmlApi.getInstance().create("TargetInterface");
        for (TargetInterfacePort port : fPorts.values()) {
            XmlWriter portEl = root.createElement("Port");
            portEl.writeText("Name", port.getName());
            portEl.writeText("PortType", port.getPortType());
            portEl.writeText("DataType", port.getDataType());
            portEl.writeText("SelectedInterface", port.getSelectedInterface());
            portEl.writeText("BitRange", port.getBitRange());
        }
        try {
            // Any parse failure is wrapped in an unchecked exception, because the text here was
            // just produced by the writer.
            return XmlApi.getInstance().read(root.getXML());
        } catch (Exception e) {
            // Our inputs were well-formed.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Calls the MATLAB function getHDLEmlDefaultBitRanges with the configuration and one output,
     * without blocking. The reply is handled on the event dispatch thread.
     */
    private void updateDefaultBitRanges() {
        Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput("getHDLEmlDefaultBitRanges", new Object[] {fConfiguration}, 1,
            new CompletionObserver() {
                public void completed(int status, final Object result) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // A reply that is not a String is ignored, and so is any reply after
                            // reset has set fTable to null.
                            if (result instanceof String && fTable != null) {
                                try {
                                    XmlReader reader = XmlApi.getInstance().read((String) result);
                                    for (XmlReader child = reader.getChild("Port"); child.isPresent(); child = child.next()) {
                                        String key = TargetInterfacePort.getKey(child.readText("Name"), child.readText("PortType"));
                                        String bitRange = child.readText("BitRange");
                                        TargetInterfacePort port = fPorts.get(key);
                                        // Only a null or blank bit range is filled, so ranges the
                                        // user typed are kept. setPortData nulls the range of each
                                        // port whose interface changed, so those ports take the
                                        // new default.
                                        if (port != null && (port.getBitRange() == null || port.getBitRange().trim().isEmpty())) {
                                            port.setBitRange(bitRange);
                                        }
                                    }
                                    // Fires a model change so the table shows the filled ranges.
                                    fTable.getModel().fireChange();
                                } catch (IOException e) {
                                    throw new IllegalArgumentException("Malformed XML returned from getHDLEmlDefaultBitRanges: " + result);
                                }
                            }
                        }
                    });
                }
            }
        );
    }
    
    /**
     * Same asynchronous pattern, calling validateHDLEmlPortInfo. Every Port in the reply counts as
     * an error, and its message is read from the BitRange element.
     */
    private void validate() {
        Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput("validateHDLEmlPortInfo", new Object[] {fConfiguration}, 1,
            new CompletionObserver() {
                public void completed(int status, final Object result) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            if (result instanceof String && fTable != null) {
                                try {
                                    // Keeps reply order, so the first reported port supplies
                                    // fErrorMessage. Reported ports not found in fPorts are
                                    // dropped.
                                    final Map<TargetInterfacePort, String> errorPorts = new LinkedHashMap<TargetInterfacePort, String>();
                                    XmlReader reader = XmlApi.getInstance().read((String) result);
                                    for (XmlReader child = reader.getChild("Port"); child.isPresent(); child = child.next()) {
                                        String key = TargetInterfacePort.getKey(child.readText("Name"), child.readText("PortType"));
                                        String errorMsg = child.readText("BitRange");
                                        TargetInterfacePort port = fPorts.get(key);
                                        if (port != null) {
                                            errorPorts.put(port, errorMsg);
                                        }
                                    }
                                    fTable.getModel().fireChange();
                                    updateValidationMessages(errorPorts);
                                } catch (IOException e) {
                                    throw new IllegalArgumentException("Malformed XML returned from getHDLEmlDefaultBitRanges: " + result);
                                }
                            }
                        }
                    });
                }
            }
        );
    }

    /**
     * Marks the error ports in dark red, limited to cells whose column index is above 1, which are
     * the interface and bit range cells.
     */
    private void updateValidationMessages(Map<TargetInterfacePort, String> errorPorts) {
        boolean oldValid = isValid();
        final PropertyTableHighlighter<TargetInterfacePort> newHighlight = new PropertyTableHighlighter<TargetInterfacePort>(null,
            new Color(0xaa0000), new ArrayList<TargetInterfacePort>(errorPorts.keySet()),
            new Predicate<Cell<TargetInterfacePort>>() {
                public boolean accept(Cell<TargetInterfacePort> obj) {
                    return obj.getColumnIndex() > 1;
                }
            });

        fTable.swapHighlighter(fErrorHighlight, newHighlight);
        fErrorHighlight = newHighlight;
        // An empty map means valid. For example, two errors reported as A then B give A's message.
        fErrorMessage = errorPorts.isEmpty() ? null : errorPorts.values().iterator().next();
        // PropertyChangeSupport fires this only when the validity actually changed.
        fPropertySupport.firePropertyChange(VALID_PROPERTY, oldValid, isValid());
    }

    /**
     * Clearing the bit range leaves it blank, so the next updateDefaultBitRanges fills in the
     * default for the new interface.
     */
    private static void setPortData(TargetInterfacePort port, String interfaceName) {
        port.setSelectedInterface(interfaceName);
        port.setBitRange(null);
    }

    public boolean isValid() {
        return fErrorMessage == null;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Always declines; errors appear through the highlighter and getErrorMessage.
     */
    public boolean showValidationMessage(ValidationMessage message) {
        return false;
    }

    public void clearValidationMessage() { }

    private static class NameColumn extends AbstractPropertyTableColumn<TargetInterfacePort> {
        private NameColumn() {
            super(CoderResources.getString("hdl.targetInterface.portName"));
        }

        public String getText(TargetInterfacePort port) {
            return port.getName();
        }
    }
    
    private static class DataTypeColumn extends AbstractPropertyTableColumn<TargetInterfacePort> {
        private DataTypeColumn() {
            super(CoderResources.getString("hdl.targetInterface.dataType"));
        }

        public String getText(TargetInterfacePort port) {
            return port.getDataType().toString();
        }
    }
    
    private static class InterfaceColumn extends AbstractPropertyTableColumn<TargetInterfacePort> {
        private InterfaceColumn() {
            super(CoderResources.getString("hdl.targetInterface.interface"));
        }

        public String getText(TargetInterfacePort port) {
            return port.getSelectedInterface();
        }

        @Override public boolean isEditable(TargetInterfacePort port) {
            return true;
        }
    }
    
    private static class BitRangeColumn extends AbstractPropertyTableColumn<TargetInterfacePort> {
        private BitRangeColumn() {
            super(CoderResources.getString("hdl.targetInterface.bitRange"));
        }

        public String getText(TargetInterfacePort port) {
            // A null bit range shows as an empty cell.
            return port.getBitRange() == null ? "" : port.getBitRange();
        }
        
        @Override public boolean isEditable(TargetInterfacePort port) {
            return true;
        }
    }
    
    private class EditorFactory implements PropertyTableCellEditorFactory<TargetInterfacePort> {
        public PropertyTableCellEditor<TargetInterfacePort> createWidget(
            PropertyTable<TargetInterfacePort> table,
            int row,
            int col,
            TargetInterfacePort rowData) {
            // Columns 0 and 1 get no editor, column 2 gets a combo box, and every later column
            // gets a text editor.
            if (col < INTERFACE_COLUMN_INDEX) {
                return null;
            } else if (col == INTERFACE_COLUMN_INDEX) {
                return new InterfaceEditor(table, rowData);
            } else {
                return new BitRangeEditor(table, rowData);
            }
        }
    }
    
    private class InterfaceEditor extends AbstractComboBoxCellEditor<TargetInterfacePort> {
        private final TargetInterfacePort fPort;

        InterfaceEditor(
            PropertyTable<TargetInterfacePort> table,
            TargetInterfacePort port) {
            super(table, createInterfaceOptionMap(port));
            fPort = port;
        }

        public void loadData(Object rowData, String text) {
            setData(text);
        }

        /**
         * Does nothing when the choice is unchanged, so the bit range is not cleared and MATLAB is
         * not called. If the current interface is null, it always commits.
         */
        public void commitData() {
            if (fPort.getSelectedInterface() != null && fPort.getSelectedInterface().equals(getData())) {
                return;
            }
            setPortData(fPort, (String) getData());
            
            // Default bitranges only change when the interface was changed.
            updateDefaultBitRanges();

            validate();
        }
    }
    
    /**
     * Maps each choice to itself, in the port's own order, so the combo box shows and returns the
     * same strings.
     */
    private static Map<String, String> createInterfaceOptionMap(TargetInterfacePort port) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String option : port.getInterfaceChoices()) {
            result.put(option, option);
        }
        return result;
    }

    private class BitRangeEditor extends AbstractSimpleCellEditor<TargetInterfacePort> {
        private final TargetInterfacePort fPort;

        BitRangeEditor(
            PropertyTable<TargetInterfacePort> table,
            TargetInterfacePort port) {
            super(table);
            fPort = port;
        }

        public void loadData(Object rowData, String text) {
            setData(rowData, text);
        }

        /**
         * Stores the typed text as it is and revalidates. Defaults are not requested, because the
         * interface did not change.
         */
        public void commitData() {
            fPort.setBitRange((String) getData());
            validate();
        }
    }
}
