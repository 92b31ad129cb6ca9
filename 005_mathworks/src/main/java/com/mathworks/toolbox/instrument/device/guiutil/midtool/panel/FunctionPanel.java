/*
 * Edits one driver function with a Code tab and a Help tab. updatePanel stores the node's
 * DriverFunction in fFunction, which the help panel, the code panel and the command table model
 * all read; updateNode copies widget contents back into that function. The code panel's "Function
 * style" combo swaps the center between an instrument-command table (arguments plus commands with
 * output type and format) and a MATLAB code editor. While a function is shown, the code panel
 * listens to it and reloads the editor on event type 13, registering in updatePanel and
 * unregistering in updateNode.
 */
package com.mathworks.toolbox.instrument.device.guiutil.midtool.panel;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverClient;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverFunction;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.MIDNode;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.MIDTool;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelEvent;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelListener;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.DriverTableModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.MIDComboTablePanel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.MIDTable;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.MIDTablePanel;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FunctionPanel extends BasePanel {
    private MJTabbedPane fTabbedPane;
    private HelpPanel fHelpPanel;
    private FunctionCode fCodePanel;

    /**
     * Shared by every inner panel and the table model. It is null until the first updatePanel: the
     * table model then reports no rows, but the help and code panels' updatePanel and updateNode
     * read it unchecked.
     */
    DriverFunction fFunction;

    /**
     * Choices for the Output column editor; a row whose type equals "None", ignoring case, gets a
     * non-editable Format cell.
     */
    private static String[] sResponseTypes = {
        "None",
        "ASCII",
        "Binary",
        "Binblock"
    };

    /**
     * Index matches the function's code type: getCodeType() 0 shows "Instrument Commands", 1 shows
     * "M-Code". itemStateChanged compares items to these exact String objects by reference.
     */
    private static String[] sCodeTypes = {
        "Instrument Commands",
        "M-Code"
    };

    public FunctionPanel(DriverClient driverClient) {
        super(driverClient);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        fTabbedPane = new MJTabbedPane();
        // A small preferred size keeps the tab contents from setting this panel's preferred size,
        // so the surrounding layout decides the size.
        fTabbedPane.setPreferredSize(new Dimension(20, 20));

        fCodePanel = new FunctionCode(driverClient);
        fTabbedPane.add(fCodePanel, "Code");

        fHelpPanel = new HelpPanel(driverClient);
        fTabbedPane.add(fHelpPanel, "Help");

        add(fTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Only the code panel is told about the load, since the help panel has nothing
     * driver-specific.
     */
    public void driverDidLoad(DriverModel driver) {
        fTabbedPane.setSelectedIndex(0);
        fCodePanel.driverDidLoad(driver);
    }

    /**
     * fFunction must be assigned before delegating, because both child panels read it instead of
     * their node argument.
     */
    public void updatePanel(MIDNode node) {
        fFunction = (DriverFunction)node.getUserData();

        fHelpPanel.updatePanel(node);
        fCodePanel.updatePanel(node);
    }

    public void updateNode(MIDNode node) {
        fHelpPanel.updateNode(node);
        fCodePanel.updateNode(node);
    }

//------------------------------------------------------------------------------
    public class HelpPanel extends BasePanel {
        private MJTextArea fDescription;

        /**
         * Help text fills the center in a scroll pane, with a label above; with one row the
         * layout, not the text, sets the height.
         */
        public HelpPanel(DriverClient driverClient) {
            super(driverClient);
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            setLayout(new BorderLayout());

            // Help description
            add(new MJLabel("Help text:"), BorderLayout.NORTH);
            fDescription = new MJTextArea();
            fDescription.setColumns(20);
            fDescription.setRows(1);
            fDescription.setLineWrap(true);
            fDescription.setWrapStyleWord(true);
            fDescription.setMargin(new Insets(2, 2, 2, 2));
            fDescription.setForeground(MIDTool.getMCommentColor());
            fDescription.setTabSize(4);
            fDescription.setDragEnabled(true);
            add(new MJScrollPane(fDescription), BorderLayout.CENTER);
        }

        /**
         * Ignores node and reads the outer fFunction; moving the caret to 0 scrolls long text back
         * to its start.
         */
        public void updatePanel(MIDNode node) {
            fDescription.setText(fFunction.getDescription());
            fDescription.setCaretPosition(0);
        }

        /**
         * Writes the edited text back, replacing the function's description.
         */
        public void updateNode(MIDNode node) {
            fFunction.setDescription(fDescription.getText());
        }
    }

//------------------------------------------------------------------------------
    public class FunctionCode extends BasePanel implements ItemListener, DocumentListener, DriverModelListener {
        // Code Selector
        private MJComboBox fCodeSelection;

        // Arguments Info
        private MJTextField fArgumentList;
        /**
         * Holds the argument row and the command table. It is shown at start, matching the first
         * style item, and is swapped with fMCodePanel by itemStateChanged.
         */
        private MJPanel fInstrumentPanel;

        // Command list
        private MIDTable fCommandTable;
        private MIDTablePanel fCommandPanel;
        private MJLabel fFunctionDefinition;
        /**
         * Kept so the document callbacks react only to edits in the argument field.
         */
        private Document fArgListDoc;

        // MCode
        private SyntaxTextPane fSyntaxPanel;
        /**
         * Built at layout time but only added when the M-Code style is selected.
         */
        private MJPanel fMCodePanel;

        private GridBagConstraints fCodeConstraints, fInputArgConstraints;

        //**********************************************************************
        public FunctionCode(DriverClient driverClient) {
            super(driverClient);
            layoutPanel();
        }

        /**
         * Order matters: fInstrumentPanel is put in the center first, matching the combo's default
         * first item, and fMCodePanel must exist before the user can change the style, because
         * itemStateChanged removes and adds it.
         */
        private void layoutPanel() {
            setLayout(new BorderLayout());

            fInstrumentPanel = new MJPanel(new GridBagLayout());
            // Row 1 with weighty 0 keeps the argument box at its natural height, while the command
            // panel in row 2 with weighty 1 takes the remaining height.
            fInputArgConstraints = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 1, 0, 1), 0, 0);
            fInstrumentPanel.add(createInputArgsPanel(), fInputArgConstraints);
            fCodeConstraints = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 1, 1, 1), 0, 0);
            fCommandTable = createCommandTable();
            fCommandPanel = new MIDComboTablePanel(fCommandTable, "Function commands");
            fCommandPanel.setEntryLabelText("Add command:");
            fCommandPanel.setPreferredSize(new Dimension(20, 20));
            // The add, delete and move buttons report through the action command, which
            // commandTableEvent decodes.
            fCommandPanel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commandTableEvent(e);
                }
            });
            fInstrumentPanel.add(fCommandPanel, fCodeConstraints);

            add(fInstrumentPanel, BorderLayout.CENTER);

            add(createCodeSelectionPanel(), BorderLayout.NORTH);

            fMCodePanel = createMCodePanel();
        }

        private MJPanel createCodeSelectionPanel() {
            MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));

            panel.add(new MJLabel("Function style:"));
            fCodeSelection = new MJComboBox(sCodeTypes);
            fCodeSelection.addItemListener(this);
            panel.add(fCodeSelection);

            return panel;
        }

        private MJPanel createInputArgsPanel() {
            MJPanel panel = new MJPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createTitledBorder("Function definition"));
            // The definition label spans both columns of row 0 above the label and field pair.
            GridBagConstraints c = new GridBagConstraints(0, 0, 2, 1, 1, 0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 0), 0, 0);
            fFunctionDefinition = new MJLabel("");
            panel.add(fFunctionDefinition, c);
            c = new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 5, 5, 0), 0, 0);
            panel.add(new MJLabel("Input arguments:"), c);
            // GridBagLayout copies constraints when a component is added, so changing c here does
            // not affect the label already added.
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(0, 5, 5, 5);
            fArgumentList = new MJTextField();
            fArgListDoc = fArgumentList.getDocument();
            // Every insert or removal in the field refreshes the "Current definition" label
            // through the DocumentListener methods.
            fArgListDoc.addDocumentListener(this);
            panel.add(fArgumentList, c);

            return panel;
        }

        private MIDTable createCommandTable() {
            MIDTable table = new MIDTable(new CommandTableModel());
            table.setRowSelectionAllowed(true);
            TableColumnModel columnModel = table.getColumnModel();
            setDefaultColumnSizes(columnModel);
            // Column 2 (Output) edits through a combo of the four response types. Column 3
            // (Format) starts with an empty combo that OutputFormatCellEditor fills per row.
            columnModel.getColumn(2).setCellEditor(new OutputTypeCellEditor(new JComboBox<>(sResponseTypes)));
            columnModel.getColumn(2).setCellRenderer(new OutputTypeCellRenderer());
            columnModel.getColumn(3).setCellEditor(new OutputFormatCellEditor(new JComboBox<>()));
            columnModel.getColumn(3).setCellRenderer(new OutputFormatCellRenderer());
            return table;
        }

        private MJPanel createMCodePanel() {
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder("MATLAB code"));

            fSyntaxPanel = new SyntaxTextPane();
            fSyntaxPanel.setShowLineNumbers(true, true);
            fSyntaxPanel.setContentType("text/m-MATLAB");
            panel.add(new MJScrollPane(SyntaxTextPane.getDisplayComponent(fSyntaxPanel)), BorderLayout.CENTER);

            return panel;
        }

        /**
         * Index, Output and Format get widths between their minimum (40 or 80) and 1000; column 1
         * (Command) keeps the table defaults.
         */
        private void setDefaultColumnSizes(TableColumnModel columnModel) {
            columnModel.getColumn(0).setMinWidth(40);
            columnModel.getColumn(0).setMaxWidth(1000);
            columnModel.getColumn(0).setWidth(40);
            columnModel.getColumn(0).setPreferredWidth(40);
            columnModel.getColumn(0).sizeWidthToFit();

            columnModel.getColumn(2).setMinWidth(80);
            columnModel.getColumn(2).setMaxWidth(1000);
            columnModel.getColumn(2).setWidth(80);
            columnModel.getColumn(2).setPreferredWidth(80);
            columnModel.getColumn(2).sizeWidthToFit();

            columnModel.getColumn(3).setMinWidth(80);
            columnModel.getColumn(3).setMaxWidth(1000);
            columnModel.getColumn(3).setWidth(80);
            columnModel.getColumn(3).setPreferredWidth(80);
            columnModel.getColumn(3).sizeWidthToFit();
        }

        //**********************************************************************
        public class CommandTableModel extends DriverTableModel {
            /**
             * Order matches the column cases in getValueAt and setValueAt: 0 Index, 1 Command, 2
             * Output, 3 Format.
             */
            private final String[] sHeaders = {"Index", "Command", "Output", "Format"};

            /**
             * Swaps all three fields of two commands through a temporary. For example, rows 0
             * ("A", "ASCII", "text") and 1 ("B", "None", "N/A") trade places. It fires no event;
             * the callers fire fireTableDataChanged themselves.
             */
            public void exchangeRows(int row1, int row2) {
                // Swap command
                String s = fFunction.getCommand(row1);
                fFunction.setCommand(fFunction.getCommand(row2), row1);
                fFunction.setCommand(s, row2);

                // Swap output type
                s = fFunction.getOutputType(row1);
                fFunction.setOutputType(fFunction.getOutputType(row2), row1);
                fFunction.setOutputType(s, row2);

                // Swap output format
                s = fFunction.getOutputFormat(row1);
                fFunction.setOutputFormat(fFunction.getOutputFormat(row2), row1);
                fFunction.setOutputFormat(s, row2);
            }

            public String getColumnName(int col) {
                return sHeaders[col];
            }

            public int getRowCount() {
                if (null == fFunction) {
                    return 0;
                }
                return fFunction.getCommandCount();
            }

            public int getColumnCount() {
                return 4;
            }

            public Object getValueAt(int row, int col) {
                Object value = null;

                if (null != fFunction) {
                    switch (col) {
                    case 0:
                        // The Index column is 1-based and computed, so row 0 shows 1; it is not
                        // stored in the function.
                        value = new Integer(row + 1);
                        break;
                    case 1:
                        value = fFunction.getCommand(row);
                        break;
                    case 2:
                        value = fFunction.getOutputType(row);
                        break;
                    case 3:
                        value = fFunction.getOutputFormat(row);
                        break;
                    }
                }

                return value;
            }

            public void setValueAt(Object obj, int row, int col) {
                if (null != fFunction) {
                    switch (col) {
                    case 0:
                        try {
                            // Typing an index moves the row: entering "3" on row 0 calls
                            // moveRow(0, 2). The table is then refreshed and the returned row
                            // selected.
                            int newRow = moveRow(row, Integer.parseInt((String)obj) - 1);
                            fireTableDataChanged();
                            fCommandTable.setRowSelectionInterval(newRow, newRow);
                        } catch (NumberFormatException e) {
                            // Only text that is not an integer reaches here; with 5 rows the
                            // message reads "between 1 and 5".
                            MJOptionPane.showMessageDialog(fDriverClient.getBrowserFrame(), "The index must be an integer between 1 and " + getRowCount() + " .", "Index Error", MJOptionPane.ERROR_MESSAGE);
                        }
                        break;
                    case 1:
                        // Command and Format edits change only their own cell, so they fire no
                        // event.
                        fFunction.setCommand(obj, row);
                        break;
                    case 2:
                        fFunction.setOutputType(obj, row);
                        // A full refresh is needed because the Format renderer's enabled state
                        // depends on this column.
                        fireTableDataChanged();
                        break;
                    case 3:
                        fFunction.setOutputFormat(obj, row);
                        break;
                    }
                }
            }

            /**
             * Every cell, Index included, is editable except Format when Output is "none",
             * ignoring case; a new command defaulting to "None" therefore has a locked Format
             * cell.
             */
            public boolean isCellEditable(int row, int col) {
                //format is only editable if the output type is not "none"
                if (col == 3) {
                    String outputType = (String)getValueAt(row, 2);

                    if (outputType.equalsIgnoreCase("none")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        /**
         * One combo box is shared by every cell this renders; each call just selects the cell's
         * value in it.
         */
        public class OutputTypeCellRenderer extends DefaultTableCellRenderer {
            JComboBox box;
            public OutputTypeCellRenderer() {
                String[] types = {"None", "ASCII", "Binary", "Binblock"};
                box = new JComboBox<>(types);
                box.setBorder(null);
            }

            // Shows the output type in a combo box.
            public Component getTableCellRendererComponent(
                JTable  table,
                Object  value,
                boolean isSelected,
                boolean cellHasFocus,
                int     row,
                int     column) {
                box.setSelectedItem(value);
                return box;
            }
        }

    /**
     * Combo-based editor for the Output column; it preselects the cell's current type when editing
     * starts.
     */
    private class OutputTypeCellEditor extends DefaultCellEditor implements ItemListener {
        JComboBox box;
        public OutputTypeCellEditor(JComboBox box) {
            super(box);
            this.box = box;
            this.box.setBorder(null);
            this.box.addItemListener(this);
        }

        public void itemStateChanged(ItemEvent e) {
            e.getSource();
        }

        public Component getTableCellEditorComponent(
                JTable  table,
                Object  value,
                boolean isSelected,
                int     row,
                int     column) {
            box.setSelectedItem(value);
            return box;
        }
    }

    /**
     * One shared combo shows the format, greyed out when the table reports the cell not editable,
     * as for a row whose Output is "None".
     */
    public class OutputFormatCellRenderer extends DefaultTableCellRenderer {
        JComboBox box;
        public OutputFormatCellRenderer() {
            String[] formats = {"N/A", "text", "numeric", "int8", "int16", "int32", "uint8", "uint16", "uint32", "float", "double"};
            box = new JComboBox<>(formats);
            box.setBorder(null);
        }

        // Shows the output format in a combo box, disabled when the cell is not editable.
        public Component getTableCellRendererComponent(
            JTable  table,
            Object  value,
            boolean isSelected,
            boolean cellHasFocus,
            int     row,
            int     column) {
            box.setEnabled(table.isCellEditable(row, column));
            box.setSelectedItem(value);
            return box;
        }
    }

    /**
     * Fills the Format combo according to the row's Output type: "ASCII" offers text and numeric,
     * "Binary" or "Binblock" offer the eight binary types.
     */
    public class OutputFormatCellEditor extends DefaultCellEditor {
        public String[] kAsciiFormats = {"text", "numeric"};
        public String[] kBinaryFormats = {"int8", "int16", "int32", "uint8", "uint16", "uint32", "float", "double"};
        /**
         * The Output type whose choices are loaded now; it starts empty so the first edit always
         * loads a list.
         */
        String lastResponse = "";
        public OutputFormatCellEditor(JComboBox box) {
            super(box);
            box.setBorder(null);
        }

        public Component getTableCellEditorComponent(
                JTable  table,
                Object  value,
                boolean isSelected,
                int     row,
                int     column) {
            JComboBox box = (JComboBox)getComponent();
            String response = (String)table.getValueAt(row, 2);//response type

            // The combo is reloaded only when the type differs, ignoring case. Two ASCII rows in a
            // row reuse the list, but Binary then Binblock reloads the same binary list.
            if (!lastResponse.equalsIgnoreCase(response)) {
                box.removeAllItems();

                String[] choices;

                if (response.equalsIgnoreCase("ascii")) {
                    choices = kAsciiFormats;
                } else if (response.equalsIgnoreCase("binary") || response.equalsIgnoreCase("binblock")) {
                    choices = kBinaryFormats;
                } else {
                    // Any other type returns the combo unchanged and leaves lastResponse as it
                    // was.
                    return box;
                }

                //populate the combo
                for (int i = 0; i < choices.length; i++) {
                    box.addItem(choices[i]);
                }

                lastResponse = response;
            }
            return box;
        }
    }

        //**********************************************************************
        public void driverDidLoad(DriverModel driver) {
            // Select the Code tab
            fTabbedPane.setSelectedIndex(0);

            // Update Options
            if (driver.getDriverType() == 0) {
                // Driver type 0 offers both styles. Adding into the emptied combo selects its
                // first item, and that item event makes itemStateChanged show the matching panel.
                fCodeSelection.removeAllItems();
                fCodeSelection.addItem(sCodeTypes[0]);
                fCodeSelection.addItem(sCodeTypes[1]);
                fCodeSelection.setEnabled(true);
            } else {
                // Other driver types offer only M-Code and lock the combo, so the MATLAB editor is
                // shown.
                fCodeSelection.removeAllItems();
                fCodeSelection.addItem(sCodeTypes[1]);
                fCodeSelection.setEnabled(false);
            }
        }

        /**
         * The listener added here is removed in updateNode, so the M-code pane follows this
         * function only while it is displayed.
         */
        public void updatePanel(MIDNode node) {
            // Register to update the code panel on any changes to this function.
            fFunction.addDriverModelListener(this);

            // Selecting the style fires itemStateChanged, which swaps the center panel to match.
            fCodeSelection.setSelectedItem(sCodeTypes[fFunction.getCodeType()]);

            // Update inputs
            Vector inputs = fFunction.getInputs();

            // Clearing first and refilling through the document fires insertUpdate for each piece,
            // so inputs ["a", "b"] give the text "a, b" and the label "name(a, b)".
            fArgumentList.setText("");

            updateFunctionDefinition();

            if (inputs.size() > 0) {
                for (int i = 0; i < inputs.size(); i++) {
                    try {
                        fArgumentList.getDocument().insertString(fArgumentList.getDocument().getLength(),
                            (String)inputs.get(i), null);
                        if (i < (inputs.size() - 1)) {
                            fArgumentList.getDocument().insertString(fArgumentList.getDocument().getLength(),
                                ", ", null);
                        }
                    } catch (BadLocationException ble) {}
                }
            }

            // Instructions
            fSyntaxPanel.setText(fFunction.getMCodeToEvaluate());
            fSyntaxPanel.selectAll();
            fSyntaxPanel.setCaretPosition(0);

            // Resets the command table state left over from the previously shown function.
            fCommandTable.clearSelection();
            fCommandPanel.updateButtonState();
            fCommandPanel.setEntryText("");
        }

        /**
         * Stops listening before writing back, and ends any cell edit so the table's last edit is
         * kept.
         */
        public void updateNode(MIDNode node) {
            fFunction.removeDriverModelListener(this);

            fCommandTable.stopEditing();

            // Only an exact "M-Code" selection gives code type 1; anything else is stored as 0.
            if (fCodeSelection.getSelectedItem().equals(sCodeTypes[1])) {
                fFunction.setCodeType(1);
            } else {
                fFunction.setCodeType(0);
            }

            // Update the inputs
            Vector inputList = new Vector();
            String inputs = fArgumentList.getText();
            // Splits on commas and trims each piece: "a, b,,c" gives [a, b, c] because
            // StringTokenizer skips empty tokens, but "a, ,b" gives [a, "", b].
            StringTokenizer tokenizer = new StringTokenizer(inputs, ",");
            while (tokenizer.hasMoreTokens()) {
                inputList.add(tokenizer.nextToken().trim());
            }
            fFunction.setInputs(inputList);

            // Update instructions
            fFunction.setMCodeToEvaluate(fSyntaxPanel.getText());
        }

        //**********************************************************************
        public void driverStateChanged(DriverModelEvent event) {
            // Only event type 13 matters, and only when its source is the very function shown,
            // compared by identity.
            if (event.getType() == 13) {
                // If this is the function being displayed, then update its code.
                if (fFunction == (DriverFunction)event.getSource()) {
                    // The old caret is kept but clamped to the new length: caret 120 over reloaded
                    // text of 80 characters lands at 80.
                    int pos = fSyntaxPanel.getCaretPosition();
                    fSyntaxPanel.setText(fFunction.getMCodeToEvaluate());
                    fSyntaxPanel.setCaretPosition(Math.min(pos, fSyntaxPanel.getDocument().getLength()));
                }
            }
        }

        //**********************************************************************
        protected void commandTableEvent(ActionEvent event) {
            // The action command is a number string that Integer.decode reads; numbers other than
            // 1 to 4 fall through and do nothing.
            String command = event.getActionCommand();

            fCommandTable.stopEditing();

            // Stop any editing
            fCommandTable.stopEditing();

            // 1 = add, 2 = delete, 3 = move up, 4 = move down
            switch (Integer.decode(command).intValue()) {
                case 1:
                    String newEntry = fCommandPanel.getEntryText();
                    // An empty entry is ignored; a new command starts as Output "None" and Format
                    // "N/A", so its Format is locked until a type is chosen.
                    if (newEntry.length() == 0) {
                        return;
                    }

                    fFunction.addCommand(newEntry, "None", "N/A");
                    ((AbstractTableModel)fCommandTable.getModel()).fireTableDataChanged();
                    fCommandTable.ensureRowIsVisible(fCommandTable.getRowCount() - 1);
                    break;
                case 2:
                    if (fCommandTable.willDeleteBasedOnSelection(true)) {
                        int[] selection = fCommandTable.getMultipleRowSelctionIndices();
                        fCommandTable.clearSelection();
                        // Removal goes from the last selected index back to the first, so when the
                        // indices ascend each removal leaves the smaller ones unshifted: selection
                        // [1, 3] removes 3, then 1.
                        for (int j = (selection.length - 1); j >= 0; j--) {
                            fFunction.removeCommand(selection[j]);
                        }
                        ((AbstractTableModel)fCommandTable.getModel()).fireTableDataChanged();
                        // Selection is then placed from the first removed index.
                        fCommandTable.setSelectionBasedOnIndex(selection[0]);
                    }
                    break;
                case 3:
                    // Move up swaps the selected row with the one above and keeps the moved
                    // command selected: row 2 swaps with row 1, and row 1 becomes selected.
                    if (fCommandTable.willMoveRowBasedOnSelection(true)) {
                        int index = fCommandTable.getSelectedRow();
                        ((CommandTableModel)fCommandTable.getModel()).exchangeRows(index, index - 1);
                        ((AbstractTableModel)fCommandTable.getModel()).fireTableDataChanged();
                        fCommandTable.setRowSelectionInterval(index - 1, index - 1);
                    }
                    break;
                case 4:
                    // Move down mirrors move up: row 2 swaps with row 3, and row 3 becomes
                    // selected.
                    if (fCommandTable.willMoveRowBasedOnSelection(false)) {
                        int index = fCommandTable.getSelectedRow();
                        ((CommandTableModel)fCommandTable.getModel()).exchangeRows(index, index + 1);
                        ((AbstractTableModel)fCommandTable.getModel()).fireTableDataChanged();
                        fCommandTable.setRowSelectionInterval(index + 1, index + 1);
                    }
                    break;
            }
        }

        //**********************************************************************
        public void itemStateChanged(ItemEvent event) {
            // Each change sends a deselect and a select event; only the select is acted on.
            if (event.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }

            // Comparing by reference works because every combo item is one of the sCodeTypes
            // String objects.
            if (fCodeSelection.getSelectedItem() == sCodeTypes[0]) {
                remove(fMCodePanel);
                add(fInstrumentPanel, BorderLayout.CENTER);
            } else {
                remove(fInstrumentPanel);
                add(fMCodePanel, BorderLayout.CENTER);
            }
            // Swapping children of a visible container needs revalidate to lay it out again and
            // repaint to draw it.
            revalidate();
            repaint();
        }

        //**********************************************************************
        public void changedUpdate(DocumentEvent event) {
            // All three document callbacks refresh the same label; the document check ignores any
            // other document this listener is attached to.
            if (event.getDocument() == fArgListDoc) {
                updateFunctionDefinition();
            }
        }
        public void removeUpdate(DocumentEvent event) {
            if (event.getDocument() == fArgListDoc) {
                updateFunctionDefinition();
            }
        }
        public void insertUpdate(DocumentEvent event) {
            if (event.getDocument() == fArgListDoc) {
                updateFunctionDefinition();
            }
        }

        /**
         * Shows the raw field text, not the parsed list: function "measure" with text "ch, n"
         * shows "Current definition: measure(ch, n)".
         */
        private void updateFunctionDefinition() {
            fFunctionDefinition.setText("Current definition: "
                    + fFunction.getName()
                    + "(" + fArgumentList.getText() + ")");
        }
    }
}
