/*
 * Shows and edits a property whose value is a list of rows, each holding a name, a value text and
 * a SupportedDataTypes type, in a three-column Swing table. The constructor builds the model and
 * panel through createTable, wraps the table in a scroll pane, adds Add and Remove buttons when
 * editable, then loads the property through updateUI. commitEdit drops blank rows and writes the
 * rest back as an Object[][] array, or unsets the property when none remain. In the Value column
 * the renderer and editor choose their component from the same row's Type cell, and a model
 * listener converts the value whenever the type changes. Every inner class shares fTableModel and
 * fTablePanel, so createTable must run before anything reads them.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class TableView extends ConfigurablePropertyView {

    /**
     * Set once per view and checked in many places: it makes every cell editable or none, decides
     * whether the buttons exist, picks the renderers and fixes the viewport at six rows when true.
     */
    private final boolean fIsEditable;
    
    private final MJButton fAddButton;
    /**
     * Both buttons stay null in a read-only view, so code that touches them must check for null
     * first, as updateRemoveButton does.
     */
    private final MJButton fRemoveButton;
    private final MJScrollPane fScrollPane;

    private TablePanel fTablePanel;
    /**
     * Each row holds a name string, a value string and a SupportedDataTypes constant. updateUI
     * replaces its contents, and commitEdit reads them back.
     */
    private DefaultTableModel fTableModel;

    /**
     * These are model column indices. Renderers and editors convert view columns to model columns
     * before they compare against them.
     */
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;
    private static final int TYPE_COLUMN = 2;
    private static final String[] COLUMN_NAMES = {
        sRes.getString("TableView.TableColumn.Name"),
        sRes.getString("TableView.TableColumn.Value"),
        sRes.getString("TableView.TableColumn.Type")
    };
    /**
     * Viewport height in rows. An editable table always uses this value. A read-only table shrinks
     * to its row count, limited to between 1 and this value.
     */
    private static final int NUM_ROWS_DISPLAYED = 6;

    /**
     * Order matters here. createTable must run before fTablePanel is read, and updateUI must run
     * after fScrollPane is assigned because it sets the scroll pane's minimum size.
     */
    public TableView(Property property, String description, boolean editable) {
        super(property);
        fIsEditable = editable;

        AbstractStyleGuidePanel styleGuidePanel = new StyleGuideEmptyPanel();

        createTable(description);

        final JTable table = fTablePanel.getTable();

        fScrollPane = new MJScrollPane(table);
        // Makes the table stretch to the full viewport height even when it has few rows, so the
        // area below the last row still belongs to the table.
        table.setFillsViewportHeight(true);
        styleGuidePanel.addLine(fScrollPane);

        if (!fIsEditable) {
            fAddButton = null;
            fRemoveButton = null;
        } else {
            fAddButton = new MJButton(new MJAbstractAction(sRes.getString("TableView.AddButton")) {
                public void actionPerformed(ActionEvent e) {
                    // Cancelling rather than stopping the edit drops any half-typed text, so it is
                    // never written into the row being edited.
                    table.editingCanceled(new ChangeEvent(e.getSource()));
                    table.requestFocusInWindow();
                    fTableModel.addRow(createDefaultRow());
                    // addRow always appends, so the new row is the model's last row.
                    // getSortedRowAt turns that index into the row index that selection and
                    // scrolling use.
                    final int modelRow = fTableModel.getRowCount() - 1;
                    final int newRow = fTablePanel.getSortedRowAt(modelRow);
                    table.setRowSelectionInterval(newRow, newRow);
                    table.scrollRectToVisible(new Rectangle(table.getCellRect(newRow, 0, true)));
                    table.changeSelection(newRow, 0, false, false);
                }
            });
            fAddButton.setName("TableAddButton"); //$NON-NLS-1$

            fRemoveButton = new MJButton(createRemoveAction(table));
            fRemoveButton.setName("TableRemoveButton"); //$NON-NLS-1$
            // Sets the initial state before any selection exists. The listener below then keeps
            // the button enabled only while a row is selected.
            updateRemoveButton();
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateRemoveButton();
                }
            });

            styleGuidePanel.addLine(new JComponent[][] { { null, fAddButton, fRemoveButton } }, 0, 0);
        }
        // Clears the blank row that createTable added and loads the property's rows. A
        // DefaultValue leaves the table empty.
        updateUI(this.getProperty().getValue());

        super.addLine(addUseDefaultOverlayDecorator(styleGuidePanel, description), 8);
        // The default-value decorator is added only when the property info has a default string.
        if (this.getProperty().getPropertyInfo().hasDefaultString()) {
            super.addLine(createDefaultValueDecorator());
        }
    }

    private void updateRemoveButton() {
        if (fRemoveButton != null) {
            // fTablePanel.getSelectedRow returns -1 when nothing is selected, and that disables
            // the button.
            fRemoveButton.setEnabled(fTablePanel.getSelectedRow() != -1);
        }
    }

    /**
     * Builds the model and panel, binds Enter to the F2 action, then installs either the editable
     * set of renderers, editors, listeners and context menu, or a plain read-only look.
     */
    private void createTable(String description) {
        final Object[][] data = {};
        
        fTableModel = new DefaultTableModel(data, COLUMN_NAMES) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Returns the same flag for every cell, so a read-only view has no editable cell
                // at all.
                return fIsEditable;
            }
        };
        // Starts with one blank row {"", "", STRING}. The constructor's updateUI call removes it
        // again.
        fTableModel.addRow(createDefaultRow());
        fTablePanel = new TablePanel(fTableModel, description);
        fTablePanel.setMaximumSize(new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH, Integer.MAX_VALUE));
        final JTable table = fTablePanel.getTable();
        
        // Make Enter on a table cell do what F2 does
        InputMap map = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Copies whichever action key F2 is bound to at this moment. A later change to F2's
        // binding would not reach Enter.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), map.get(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)));
        
        if (fIsEditable) {
            fTablePanel.setCustomRenderer(NAME_COLUMN, new DefaultTableCellRendererWithToolTip());
            fTablePanel.setCustomRenderer(VALUE_COLUMN, new ValueCellRenderer());
            fTablePanel.setCustomRenderer(TYPE_COLUMN, new TypeCellRenderer());

            final DefaultCellEditor nameCellEditor = new DefaultCellEditor(createTextFieldWithGlassPaneContextMenu());
            final DefaultCellEditor valueCellEditor = new ValueCellEditor();

            // The combo box lists every SupportedDataTypes constant, so the Type cell always
            // stores an enum constant, as commitEdit asserts.
            final DefaultCellEditor typeCellEditor = new DefaultCellEditor(new MJComboBox(new DefaultComboBoxModel(SupportedDataTypes.values())));
            // A single click starts editing. DefaultCellEditor defaults to two clicks for text
            // fields.
            nameCellEditor.setClickCountToStart(1);
            valueCellEditor.setClickCountToStart(1);
            typeCellEditor.setClickCountToStart(1);
            fTablePanel.setCustomEditor(NAME_COLUMN, nameCellEditor);
            fTablePanel.setCustomEditor(VALUE_COLUMN, valueCellEditor);
            fTablePanel.setCustomEditor(TYPE_COLUMN, typeCellEditor);
            fTablePanel.packColumn(TYPE_COLUMN, 0);

            // When a Type cell changes, the row's value text is replaced by
            // SupportedDataTypes.getConvertedValueOrDefault for the new type. The setValueAt call
            // fires another UPDATE event, but for VALUE_COLUMN, so this listener ignores it and
            // does not loop. Only the event's first row is converted.
            fTableModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == TYPE_COLUMN) {
                        final int editingRow = e.getFirstRow();
                        final SupportedDataTypes selectedType = (SupportedDataTypes) fTableModel.getValueAt(editingRow, TYPE_COLUMN);
                        final String existingValue = String.valueOf(fTableModel.getValueAt(editingRow, VALUE_COLUMN));
                        fTableModel.setValueAt(selectedType.getConvertedValueOrDefault(existingValue), editingRow, VALUE_COLUMN);
                        fTablePanel.getTable().repaint();
                    }
                }
            });

            fTableModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    if (e.getType() == TableModelEvent.UPDATE) {
                        // Deferred until the current event has been handled, so the scroll uses
                        // the selection and cell bounds as they are after the edit.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                int rowIndex = table.getSelectedRow();
                                int columnIndex = table.getSelectedColumn();
                                if (columnIndex != -1 && rowIndex != -1) {
                                    table.scrollRectToVisible(new Rectangle(table.getCellRect(rowIndex, columnIndex, true)));
                                }
                            }
                        });
                    }
                }
            });

            fTablePanel.setEditOnCellSelect(true);

            // Create a context menu with the remove action in it
            final MJMenuItem menuItem = new MJMenuItem(createRemoveAction(table));
            // The remove action here is a separate instance from the button's, but it works on the
            // same table. The popup class keeps the frame's glass pane as it was.
            final MJPopupMenu popup = new GlassPanePopupMenu();
            popup.add(menuItem);
            fTablePanel.setContextMenu(popup);

        } else {
            fTablePanel.setCustomRenderer(TYPE_COLUMN, new TypeCellRenderer());
            fTablePanel.packColumn(TYPE_COLUMN, 0);
            // A new MJPanel supplies the panel background colour, so the read-only table blends
            // into the surrounding panel.
            final Color bg = new MJPanel().getBackground();
            table.setBackground(bg);
            final DefaultTableCellRendererWithToolTip renderer = new DefaultTableCellRendererWithToolTip();
            renderer.setBackground(bg);
            // A single renderer instance serves all three columns, and every cell gets the panel
            // background.
            fTablePanel.setCustomRenderer(0, renderer);
            fTablePanel.setCustomRenderer(1, renderer);
            fTablePanel.setCustomRenderer(2, renderer);
            // With selection and focus off, a read-only table never shows a highlight and never
            // takes keyboard focus.
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(false);
            table.setFocusable(false);
        }        
    }

    private Object[] createDefaultRow() {
        // A row left like this has an empty name and value, so removeEmptyRows drops it at commit
        // time.
        return new Object[] { "", "", SupportedDataTypes.STRING }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Each call returns a new action, one for the button and one for the context menu. After
     * removing a row, the action selects the row now at the same position, clamped to the last
     * row. With three rows and the last one removed, index 2 is clamped to 1. Removing the only
     * row gives -1, so nothing is selected.
     */
    private MJAbstractAction createRemoveAction(final JTable table) {
        return new MJAbstractAction(sRes.getString("TableView.RemoveButton")) {
            public void actionPerformed(ActionEvent e) {
                table.editingCanceled(new ChangeEvent(e.getSource()));
                table.requestFocusInWindow();
                // This view index is read before the removal, so the next selection lands where
                // the removed row was.
                int index = table.getSelectedRow();
                final int modelRow = fTablePanel.getSelectedRow();
                if (modelRow != -1) {
                    fTableModel.removeRow(modelRow);
                }

                int numRows = fTableModel.getRowCount();
                if (index > numRows - 1) {
                    index = numRows - 1;
                }
                if (index >= 0) {
                    table.setRowSelectionInterval(index, index);
                    table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
                }
            }
        };
    }

    @Override
    public void commitEdit() {
        // removeEmptyRows also changes the visible table, so blank rows disappear from the view as
        // well. Example: rows {"a","1",NUMBER} and {"","",STRING} become a one-row array
        // [["a","1",NUMBER]].
        final Property property = getProperty();
        removeEmptyRows();
        final int numRows = fTableModel.getRowCount();
        if (numRows == 0) {
            property.unsetValue();
        } else {
            final Object[][] inputData = new Object[numRows][fTableModel.getColumnCount()];
            for (int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
                // Name and value are stored as strings, with null turned into "". The type is
                // stored unchanged.
                inputData[rowIndex][NAME_COLUMN] = getStringValueWithNullAsEmpty(fTableModel.getValueAt(rowIndex, NAME_COLUMN));
                inputData[rowIndex][VALUE_COLUMN] = getStringValueWithNullAsEmpty(fTableModel.getValueAt(rowIndex, VALUE_COLUMN));
                inputData[rowIndex][TYPE_COLUMN] = fTableModel.getValueAt(rowIndex, TYPE_COLUMN);
                assert inputData[rowIndex][TYPE_COLUMN] instanceof SupportedDataTypes : "The table model's type column should always be an instance of SupportedDataTypes"; //$NON-NLS-1$
            }
            property.setValue(inputData);
        }
    }
    
    private void removeEmptyRows() {
        // Walks from the last row to the first, so removing a row never shifts a row that has not
        // been checked yet. A row goes only when both name and value are empty, whatever its type.
        // A row with just a name is kept.
        for(int i = fTableModel.getRowCount() - 1; i >= 0; --i) {
            String blobBlockName = getStringValueWithNullAsEmpty(fTableModel.getValueAt(i, NAME_COLUMN));
            String blobBlockPath = getStringValueWithNullAsEmpty(fTableModel.getValueAt(i, VALUE_COLUMN));
            if (blobBlockName.isEmpty() && blobBlockPath.isEmpty()) {
                fTableModel.removeRow(i);
            }
        }
    }
    
    private String getStringValueWithNullAsEmpty(Object value) {
        return value == null ? "" : value.toString(); //$NON-NLS-1$
    }

    @Override
    public void updateUI(Object value) {
        // value must be a DefaultValue, which leaves the table empty, or an Object[] of Object[]
        // rows. Any other shape throws ClassCastException here. Rows are added as they are, and
        // the renderers cast element 2 to SupportedDataTypes.
        fTableModel.setRowCount(0);
        if (!(value instanceof DefaultValue)) {
            Object[] rowData = (Object[]) value;
            for (Object o : rowData) {
                Object[] row = (Object[]) o;
                fTableModel.addRow(row);
            }
        }
        final JTable table = fTablePanel.getTable();
        // For example, a read-only table with 0 rows is sized for 1, with 3 rows for 3, and with
        // 10 rows for 6.
        final int numRows = fIsEditable ? NUM_ROWS_DISPLAYED : Math.max(1,
            Math.min(NUM_ROWS_DISPLAYED, fTablePanel.getRowCount()));
        table.setPreferredScrollableViewportSize(new Dimension(DimensionConstants.TABLEVIEW_UI_WIDTH,
            table.getRowHeight() * numRows));

        // The minimum height is the scroll pane's preferred height plus the header height, so the
        // layout cannot squeeze the table below the rows chosen above.
        final int prefHeight = fScrollPane.getPreferredSize().height + table.getTableHeader().getPreferredSize().height;
        table.setFillsViewportHeight(true);
        final Dimension minSize = new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH, prefHeight);
        fScrollPane.setMinimumSize(minSize);
    }

    /**
     * Uses the model cell's full text as the tooltip, after turning view indices into model
     * indices. A null or empty value clears the tooltip rather than showing an empty one.
     */
    private class DefaultTableCellRendererWithToolTip extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (component instanceof JComponent) {
                int modelRow = fTablePanel.getActualRowAt(row);
                int modelColumn = fTablePanel.getTable().convertColumnIndexToModel(column);
                
                Object tableValue = fTableModel.getValueAt(modelRow, modelColumn);
                String tooltip = (tableValue == null || tableValue.toString().isEmpty()) ? null : tableValue.toString();
                JComponent newComp = (JComponent) component;
                newComp.setToolTipText(tooltip);
            }
            return component;
        }
    }

    /**
     * For LOGICAL rows, returns one shared combo box showing Boolean.valueOf of the text. So
     * "true" in any letter case shows TRUE and anything else shows FALSE. Other types use the text
     * renderer.
     */
    private final class ValueCellRenderer extends DefaultTableCellRendererWithToolTip {
        private final MJComboBox fLogicalComboBox = new MJComboBox(new DefaultComboBoxModel(new Boolean [] { Boolean.TRUE, Boolean.FALSE }));

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
            final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final int modelRow = fTablePanel.getActualRowAt(row);
            final int modelColumn = fTablePanel.getTable().convertColumnIndexToModel(column);

            assert modelColumn == VALUE_COLUMN : "Should only be using this table cell renderer for the Value column"; //$NON-NLS-1$
            final SupportedDataTypes type = (SupportedDataTypes) fTableModel.getValueAt(modelRow, TYPE_COLUMN);
            
            switch (type) {
            
            case LOGICAL:
                fLogicalComboBox.setSelectedItem(Boolean.valueOf(getStringValueWithNullAsEmpty(fTableModel.getValueAt(modelRow, modelColumn))));
                return fLogicalComboBox;

            case NUMBER:
            case STRING:
            default:
                return component;
            }
        }
    }

    /**
     * Always returns the same combo box with the row's type selected, so the Type column looks
     * like its editor even when it is not being edited.
     */
    private final class TypeCellRenderer extends DefaultTableCellRenderer {
        private final MJComboBox fTypeComboBox = new MJComboBox(new DefaultComboBoxModel(SupportedDataTypes.values()));

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
            final int modelRow = fTablePanel.getActualRowAt(row);
            final int modelColumn = fTablePanel.getTable().convertColumnIndexToModel(column);

            assert modelColumn == TYPE_COLUMN : "Should only be using this table cell renderer for the Type column"; //$NON-NLS-1$
            fTypeComboBox.setSelectedItem(fTableModel.getValueAt(modelRow, modelColumn));
            return fTypeComboBox;
        }
    }    
    
    /**
     * The table talks to this editor, while the user types into one of three delegate editors
     * chosen by the row's type. Every change in a delegate is copied into this editor's own text
     * field. That field's text is what getCellEditorValue hands back to the table.
     */
    private final class ValueCellEditor extends DefaultCellEditor {
        CellEditorListener fForwardingCellEditorListener;
        Map<SupportedDataTypes, DefaultCellEditor> fCellEditors;

        public ValueCellEditor() {
            super(new MJTextField());

            // When a delegate stops or cancels, this editor does the same, so the table hears
            // about it through this editor, which it is listening to.
            fForwardingCellEditorListener = new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                    stopCellEditing();
                }

                public void editingCanceled(ChangeEvent e) {
                    cancelCellEditing();
                }
            };

            // Holds one delegate for each of STRING, LOGICAL and NUMBER, and
            // getTableCellEditorComponent picks from it by the row's current type.
            fCellEditors = new EnumMap<SupportedDataTypes, DefaultCellEditor>(SupportedDataTypes.class);
            fCellEditors.put(SupportedDataTypes.STRING, createStringCellEditor());
            fCellEditors.put(SupportedDataTypes.LOGICAL, createLogicalCellEditor());
            fCellEditors.put(SupportedDataTypes.NUMBER, createNumberCellEditor());
        }

        private DefaultCellEditor createStringCellEditor() {
            final DefaultCellEditor stringCellEditor = new DefaultCellEditor(createTextFieldWithGlassPaneContextMenu());
            ((JTextField) stringCellEditor.getComponent()).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    setValue(getStringValueWithNullAsEmpty(stringCellEditor.getCellEditorValue()));
                }

                public void removeUpdate(DocumentEvent e) {
                    setValue(getStringValueWithNullAsEmpty(stringCellEditor.getCellEditorValue()));
                }

                public void changedUpdate(DocumentEvent e) {
                    setValue(getStringValueWithNullAsEmpty(stringCellEditor.getCellEditorValue()));
                }
            });
            stringCellEditor.addCellEditorListener(fForwardingCellEditorListener);
            return stringCellEditor;
        }

        private DefaultCellEditor createLogicalCellEditor() {
            final DefaultCellEditor logicalCellEditor = new DefaultCellEditor(new MJComboBox(new DefaultComboBoxModel(new Boolean [] { Boolean.TRUE, Boolean.FALSE })));
            ((JComboBox) logicalCellEditor.getComponent()).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setValue(getStringValueWithNullAsEmpty(logicalCellEditor.getCellEditorValue()));
                }
            });
            logicalCellEditor.addCellEditorListener(fForwardingCellEditorListener);
            return logicalCellEditor;
        }

        private DefaultCellEditor createNumberCellEditor() {
            final DefaultCellEditor numberCellEditor = new DefaultCellEditor(createTextFieldWithGlassPaneContextMenu());
            ((JTextField) numberCellEditor.getComponent()).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateValue();
                }

                public void removeUpdate(DocumentEvent e) {
                    updateValue();
                }

                public void changedUpdate(DocumentEvent e) {
                    updateValue();
                }

                // Text that isDouble rejects is not copied. The field falls back to the cell's
                // current table value, while the delegate still shows what was typed. So if "12a"
                // is rejected, stopping the edit stores the old value.
                private void updateValue() {
                    final String value = getStringValueWithNullAsEmpty(numberCellEditor.getCellEditorValue());
                    if (SupportedDataTypes.isDouble(value)) {
                        setValue(value);
                    } else {
                        revertValue();
                    }
                }
            });
            numberCellEditor.addCellEditorListener(fForwardingCellEditorListener);
            return numberCellEditor;
        }
        
        /**
         * Writes to the field that the super constructor created, not to a delegate's field. Its
         * text is what the table receives when editing stops.
         */
        private void setValue(String value) {
            ((JTextField) getComponent()).setText(value);
        }
        
        private void revertValue() {
            final JTable table = fTablePanel.getTable();
            // Does nothing when the table is not editing, because there is then no editing cell to
            // read.
            if (table.isEditing()) {
                int editRow = table.getEditingRow();
                int editColumn = table.getEditingColumn();
                setValue(getStringValueWithNullAsEmpty(table.getValueAt(editRow, editColumn)));
            }
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The super call fills this editor's own field with the cell value before a delegate
            // is chosen. Setting the delegate's text below fires its listener, which copies the
            // text back again.
            super.getTableCellEditorComponent(table, value, isSelected, row, column);
            final int modelRow = fTablePanel.getActualRowAt(row);
            final int modelColumn = fTablePanel.getTable().convertColumnIndexToModel(column);
            final SupportedDataTypes currentType = (SupportedDataTypes) fTableModel.getValueAt(modelRow, TYPE_COLUMN);
            final DefaultCellEditor cellEditor = fCellEditors.get(currentType);
            Component component = cellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
            final String currentValue = getStringValueWithNullAsEmpty(fTableModel.getValueAt(modelRow, modelColumn));
            
            // LOGICAL rows show Boolean.valueOf of the stored text. Every other type shows the raw
            // text. The delegate's component is returned, so the user edits the delegate directly.
            switch(currentType) {
                case LOGICAL:
                    ((JComboBox) component).setSelectedItem(Boolean.valueOf(currentValue));
                    break;
                case NUMBER:
                case STRING:
                default:
                    ((JTextField) component).setText(currentValue);
                    break;
            }
            return component;
        }
    }
    
    /**
     * Used for the Name editor and for the string and number delegates, so they all get the same
     * context menu.
     */
    private static MJTextField createTextFieldWithGlassPaneContextMenu() {
        MJTextField field = new MJTextField();
        field.addContextMenu(new GlassPaneTextContextMenu());
        return field;
    }
    
    /**
     * Records whether the frame's glass pane is visible before the menu shows and restores that
     * state afterwards. Roots that are not a JFrame simply show the menu.
     */
    private static class GlassPanePopupMenu extends MJPopupMenu {
        @Override
        public void show(Component invoker, int x, int y) {
            final Component root = SwingUtilities.getRoot(invoker);
            final boolean isGlassPaneVisible = root instanceof JFrame && ((JFrame)root).getGlassPane().isVisible();
            super.show(invoker, x, y);
            if (root instanceof JFrame) {
                ((JFrame)root).getGlassPane().setVisible(isGlassPaneVisible);
            }
        }
    }
}
