package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that wraps one Swing component: a text field, radio button, check box or combo
 * box. Each constructor installs an EditorDelegate that moves cell values into and out of that
 * component, and the public CellEditor methods all forward to the delegate.
 */
public class LUTCellEditor implements TableCellEditor {
    
    private Matlab fMatlab = Simulink.getSimulinkInstance();
    
    protected JComponent fEditorComponent;
    
    protected EditorDelegate fDelegate;
    
    protected int fClickCountToStart = 2;
    
    protected EventListenerList listenerList = new EventListenerList();
    
    protected transient ChangeEvent changeEvent = null;
    
    /**
     * Constructs a new instance of TableCellEditor using an instance
     * of <code>JTextField</code> (subclassed into LUTTextField).
     *
     * @param textField
     */
    public LUTCellEditor(final LUTTextField textField) {
        fEditorComponent = textField;
        
        // A null cell value is shown as "0". The edited value is always the field's text as a
        // String, whatever type came in.
        fDelegate = new EditorDelegate() {
            public void setValue(Object value) {
                textField.setText((value != null) ? value.toString() : "0");
                super.setValue(value);
            }
            
            public Object getCellEditorValue() {
                return textField.getText();
            }
        };
        
        // An action event from the field, such as pressing Enter, makes the delegate call
        // stopCellEditing.
        textField.addActionListener(fDelegate);
        
        DocumentListener dl = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
            }
            
            public void removeUpdate(DocumentEvent e) {
            }
            
            public void changedUpdate(DocumentEvent e) {
            }
        };
        
        textField.getDocument().addDocumentListener(dl);
    }
    
    /**
     * Constructs a new instance of TableCellEditor using an instance
     * of <code>JTextField</code> (subclassed into LUTTextField).
     *
     * @param textField
     */
    public LUTCellEditor(final LUTTextField textField, boolean dataTable) {
        fEditorComponent = textField;
        
        // Unlike the one-argument constructor, a null value shows as an empty field rather than
        // "0", and the delegate is not added as an action listener of the field.
        fDelegate = new EditorDelegate() {
            public void setValue(Object value) {
                textField.setText((value != null) ? value.toString() : "");
                super.setValue(value);
            }
            
            public Object getCellEditorValue() {
                return textField.getText();
            }
        };
        
    }
    
    /**
     * Constructs a new instance of LUTCellEditor using an instance
     * of <code>MJRadioButton</code>.
     *
     * @param radioButton
     */
    public LUTCellEditor(final MJRadioButton radioButton) {
        fEditorComponent = radioButton;
        // One click starts editing a radio button cell; the default is two.
        this.fClickCountToStart = 1;
        
        fDelegate = new EditorDelegate() {
            // Only these values select the button: Double 1.0, a one-element double[] holding 1.0,
            // the string "true" in any case, or Boolean true. Null and every other type or value
            // deselect it, so new double[]{1.0, 1.0} deselects.
            public void setValue(Object value) {
                if (value == null)
                    radioButton.setSelected(false);
                else if (value instanceof Double) {
                    double val = ((Double)value).doubleValue();
                    
                    if (val == 1.0)
                        radioButton.setSelected(true);
                    else
                        radioButton.setSelected(false);
                } else if (value instanceof double[]) {
                    double[] val = (double[])value;
                    
                    if (val.length != 1)
                        radioButton.setSelected(false);
                    else if (val[0] == 1.0)
                        radioButton.setSelected(true);
                    else
                        radioButton.setSelected(false);
                } else if (value instanceof String) {
                    String s = (String)value;
                    
                    if (s.equalsIgnoreCase("true"))
                        radioButton.setSelected(true);
                    else
                        radioButton.setSelected(false);
                } else if (value instanceof Boolean) {
                    boolean b = ((Boolean)value).booleanValue();
                    radioButton.setSelected(b);
                } else
                    radioButton.setSelected(false);
            }
            
            public Object getCellEditorValue() {
                // The edited value is always a Boolean, even when a Double, array or String was
                // set.
                return new Boolean(radioButton.isSelected());
            }
        };
        
        // Make the delegate the listener of the radio button
        radioButton.addActionListener(fDelegate);
        radioButton.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    /**
     * Constructs a new instance of LUTCellEditor using an instance
     * of <code>JCheckBox</code>.
     *
     * @param checkBox
     */
    public LUTCellEditor(final MJCheckBox checkBox) {
        fEditorComponent = checkBox;
        
        fDelegate = new EditorDelegate() {
            // The check box keeps the default click count of two. Only Boolean true or the exact,
            // case-sensitive string "true" selects it, so "TRUE" and null leave it unselected,
            // unlike the radio button.
            public void setValue(Object value) {
                boolean selected = false;
                if (value instanceof Boolean) {
                    selected = ((Boolean)value).booleanValue();
                } else if (value instanceof String) {
                    selected = value.equals("true");
                }
                checkBox.setSelected(selected);
            }
            
            public Object getCellEditorValue() {
                return new Boolean(checkBox.isSelected());
            }
        };
        
        // Make the delegate the listener of the check box
        checkBox.addActionListener(fDelegate);
    }
    
    /**
     * Constructs a new instance of LUTCellEditor using an instance
     * of <code>JComboBox</code> (subclassed into LUTComboBox).
     *
     * @param comboBox
     */
    public LUTCellEditor(final MJComboBox comboBox) {
        fEditorComponent = comboBox;
        fClickCountToStart = 1;
        comboBox.putClientProperty("MJComboBox.lightweightKeyboardNavigation", "Lightweight");
        fDelegate = new EditorDelegate() {
            /**
             * Sets the value of the editor
             *
             * @param value Object to be edited
             */
            public void setValue(Object value) {
                // When the combo's model is a LUTComboBoxModel, the selection is applied later on
                // the event thread, so getCellEditorValue right after this call can still return
                // the previous item.
                comboBox.setSelectedItem(value);
            }
            
            /**
             * Gets the value of the editor
             *
             * @return A reference to he editor's cell value
             */
            public Object getCellEditorValue() {
                return comboBox.getSelectedItem();
            }
            
            // Do not select the cell while the mouse is being dragged
            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    MouseEvent e = (MouseEvent)anEvent;
                    // A drag returns false so that dragging over the combo cell does not change
                    // the table selection. Every other event selects the cell.
                    return e.getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }
        };
        
        // Cell values are centered here.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        comboBox.setRenderer(renderer);
        
        // Make the delegate the listener of the combo box
        comboBox.addActionListener(fDelegate);
    }
    
    /**
     * Gets the component
     *
     * @return A reference to this editor's editor component
     */
    public Component getComponent() {
        return fEditorComponent;
    }
    
    /**
     * Sets the click count required to initiate editing
     *
     * @param count int value for click-count
     */
    public void setClickCountToStart(int count) {
        fClickCountToStart = count;
    }
    
    /**
     * Gets the click count required to initiate editing
     *
     * @return An <code>int</code> value for click count
     */
    public int getClickCountToStart() {
        return fClickCountToStart;
    }
    
    // implements javax.swing.CellEditor
    public Object getCellEditorValue() {
        return fDelegate.getCellEditorValue();
    }
    
    /**
     * Ask the editor if it can start editing using <code>anEvent</code>.
     *
     * @param anEvent MouseEvent
     * @return True if editing can be started
     */
    public boolean isCellEditable(EventObject anEvent) {
        return fDelegate.isCellEditable(anEvent);
    }
    
    /**
     * Ask the editor whether the editing cell should be selected.
     *
     * @param anEvent MouseEvent
     * @return True if the cell should be selected
     */
    public boolean shouldSelectCell(EventObject anEvent) {
        return fDelegate.shouldSelectCell(anEvent);
    }
    
    /**
     * Stop editing the cell and accept the current value.
     *
     * @return True
     */
    public boolean stopCellEditing() {
        return fDelegate.stopCellEditing();
    }
    
    /**
     * Cancel editing the cell without accepting the current value.
     */
    public void cancelCellEditing() {
        fDelegate.cancelCellEditing();
    }
    
    /**
     * Sets an initial value
     *
     * @param tree JTree
     * @param value Object
     * @param isSelected true if the cell is selected
     * @param expanded true if the node is expanded
     * @param leaf true if the node is a leaf node
     * @param row of the cell being edited
     * @return A reference to this java.awt.Component.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {
        // Tree editing passes the node's display text, not the node object, so delegates that test
        // for Double or Boolean see a String here. The radio button, for example, selects only on
        // "true".
        String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
        
        fDelegate.setValue(stringValue);
        return fEditorComponent;
    }
    
    
    /**
     * Sets the editor's value and returns the editor component.
     *
     * @param table A JTable
     * @param value of the cell being edited
     * @param isSelected true if the cell is currently 'selected'
     * @param row of the cell being edited
     * @param column of the cell being edited
     * @return Component
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        fDelegate.setValue(value);
        return fEditorComponent;
    }
    
    /**
     * Lazily filled and shared by all editors; it always holds CellEditorListener's Class once
     * add, remove or fire has run.
     */
    static Class cellEditorListenerClass;

    
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(((cellEditorListenerClass == null)
                ? (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener"))
                : cellEditorListenerClass), l);
    }
    
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(((cellEditorListenerClass == null)
                ? (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener"))
                : cellEditorListenerClass), l);
    }
    
    /**
     * EventListenerList stores [type, listener] pairs, so the loop steps by 2 from the end: index
     * i is the type and i+1 the listener. Listeners are notified last to first. One ChangeEvent is
     * created on first need and reused for every listener and every later call.
     */
    protected void fireEditingStopped() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ((cellEditorListenerClass == null)
                    ? (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener"))
                    : cellEditorListenerClass)) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
            }
        }
    }
    
    /**
     * Uses the same pair traversal and shared ChangeEvent as fireEditingStopped.
     */
    protected void fireEditingCanceled() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ((cellEditorListenerClass == null)
                    ? (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener"))
                    : cellEditorListenerClass)) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
            }
        }
    }
    
    /**
     * This class should be treated as a &quot;protected&quot; inner class.
     * Instantiate it only within subclasses of LUTCellEditor.
     */
    protected class EditorDelegate implements ActionListener, ItemListener, Serializable {
        /**
         * Set only by delegates that call super.setValue; the check box and combo delegates keep
         * their state in the component instead.
         */
        protected Object value;
        
        /**
         * Returns the value of this cell.
         *
         * @return the value of this cell
         */
        public Object getCellEditorValue() {
            return value;
        }
        
        /**
         * Sets the value of this cell.
         *
         * @param value Object
         */
        public void setValue(Object value) {
            this.value = value;
        }
        
        /**
         * Ask the editor if it can start editing using <code>anEvent</code>.
         *
         * @param anEvent MouseEvent
         * @return True if editing can be started
         */
        public boolean isCellEditable(EventObject anEvent) {
            if (anEvent instanceof MouseEvent) {
                // A mouse event starts editing only after fClickCountToStart clicks, so 2 needs a
                // double click. Keyboard and all other events always start editing.
                return((MouseEvent)anEvent).getClickCount() >= fClickCountToStart;
            }
            return true;
        }
        
        /**
         * Ask the editor whether the editing cell should be selected.
         *
         * @param anEvent MouseEvent
         * @return True
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }
        
        /**
         * Notify this editor to start editing.
         *
         * @param anEvent MouseEvent
         * @return True
         */
        public boolean startCellEditing(EventObject anEvent) {
            return true;
        }
        
        /**
         * Stops editing and returns true to indicate that editing has stopped. This method calls fireEditingStopped.
         *
         * @return True
         */
        public boolean stopCellEditing() {
            // No value is rejected here: listeners are always notified and true is always
            // returned.
            fireEditingStopped();
            return true;
        }
        
        /**
         * Cancels editing. This method calls fireEditingCanceled.
         */
        public void cancelCellEditing() {
            fireEditingCanceled();
        }
        
        /**
         * When an action is performed, editing is ended.
         *
         * @param e ActionEvent
         */
        public void actionPerformed(ActionEvent e) {
            // Goes through the outer editor so that an overriding LUTCellEditor.stopCellEditing is
            // the one used.
            LUTCellEditor.this.stopCellEditing();
        }
        
        /**
         * When an item's state changes, editing is ended.
         *
         * @param e ItemEvent
         */
        public void itemStateChanged(ItemEvent e) {
            LUTCellEditor.this.stopCellEditing();
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the inline
     * callers need no try/catch.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
