package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.VetoableChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * PropertyControl.java
 * <P>
 * PropertyControl is the base class for all propertyManager controls.
 * Propertycontrols are used as CellEditors for the PropertyEditor which
 * is a JTree structured around bean objects.  Consult BeanManager to
 * see a list of JavaBeans supported in the PropertyEditor.
 * </p> 
 */
public abstract class PropertyControl extends MJPanel
    implements TableCellRenderer, TableCellEditor, PropertyChangeListener, VetoableChangeListener {
    /** list of cell editors */
    protected transient CellEditorListener[] fCellListeners = new CellEditorListener[0];
    /**
     * This is the number of used slots in fCellListeners; slots at this index and above are not
     * listeners.
     */
    protected int fNCellListeners;

    /** descriptor of the edited property */
    private PropertyDescriptor fProperty = null;

    /** the value of the object in the bean */
    private Object fValue = null;

    private String fPropertyName = null;

    /** the TableModel used by the TreeTable */
    protected AbstractTableModel fTableModel = null;

    /** the table used in the TreeTable */
    protected JTable fTable = null;

    /** the tree used in the TreeTable */
    protected JTree fTree = null;

    /** the tree path for this row in the treetable */
    protected TreePath fPath = null;

    /** holds dialog button associated with the editor */
    protected JButton fbtnDialog = null;

    /** the custom editor */
    protected JComponent fEditor = null;

    /** custom editor method: place on left or right side of dialog button*/
    protected boolean fLeftOfEditor = true;

    /** list of value strings */
    protected final ValueStringVector fValueString = new ValueStringVector();

    /** special object denoting a mixed value */
    public static final Object MIXED_VALUES = PropertyEditorResources.getBundle().getString("value.mixed");

    public PropertyControl(String propertyName, CellEditorListener listener) {
        // This also sets the Swing component name, not only fPropertyName.
        setPropertyName(propertyName);

        // These listeners must be in place at the time the object
        // is constructed.
        this.addCellEditorListener(listener);
        // Register with the panel to support re-initialization
        if (listener instanceof PropertyPanel) {
            PropertyPanel pp = (PropertyPanel) listener;
            // This runs while a subclass is still being built, so its field initializers have not
            // run yet when the panel gets this control.
            pp.registerControl(this);
        } else if (listener instanceof com.mathworks.page.dtplottool.propertyeditor.panels.PropertyPanel) {
            // The older desktop plot tools' panels (page.dtplottool) register their controls alike.
            ((com.mathworks.page.dtplottool.propertyeditor.panels.PropertyPanel) listener).registerControl(this);
        }
    }

    public PropertyControl() {
    }

    public void initialize(Object beans[], String propertyName) {
        if (beans == null || beans.length == 0)
            return;
        
        // The descriptor comes from the first bean only and is then used to read every bean, so
        // all beans must have this property; a null first bean means nothing is done.
        Object bean = beans[0];
        if (bean == null) 
            return;

        PropertyDescriptor propertyDescriptor = BeanManager.getProperty(bean, propertyName);
        
        if (propertyDescriptor == null) {
            disableEditor();
            return;
        }
        
        Object values[] = new Object[beans.length];
        for (int i = 0; i < beans.length; i++) {
            values[i] = BeanManager.getPropertyValue(beans[i], propertyDescriptor);
        }
        initializeMultipleValues(propertyDescriptor, values);
    }

    public void initialize(Object bean, String propertyName) {
        PropertyDescriptor propertyDescriptor = BeanManager.getProperty(bean, propertyName);
        
        if (propertyDescriptor == null) {
            // disableEditor needs fEditor to be set, so a custom editor must exist before this
            // path is reached.
            disableEditor();
            return;         
        }
        initialize(propertyDescriptor, BeanManager.getPropertyValue(bean, propertyDescriptor));
    }

    /**
     * A property the bean lacks gives a null descriptor here, and the editor is not disabled.
     */
    protected void initialize(Object bean, String propertyName, Object value) {
        initialize(BeanManager.getProperty(bean, propertyName), value);
    }

    public void initialize(PropertyDescriptor propertyDescriptor, Object value, String propertyName) {
        // The property name is mapped to the value in the value-string table before the value is
        // shown.
        fValueString.putValueString(propertyName, value);
        initialize(propertyDescriptor, value);
    }
    
    public void initializeMultipleValues(PropertyDescriptor propertyDescriptor, Object values[]) {
        fProperty = propertyDescriptor;
        
        final Object f_values[] = values;
        // setValue touches Swing components, so it runs here only on the event thread; from any
        // other thread it is queued, and getValue still returns the old value when this method
        // returns.
        if (SwingUtilities.isEventDispatchThread()) {
            setValue(f_values, true);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setValue(f_values, true);
                }
            });
        }
            
        // A property without a write method is read-only, so its editor is disabled; the fEditor
        // check matters because disableEditor dereferences fEditor with no null test.
        if (fEditor != null && propertyDescriptor != null && propertyDescriptor.getWriteMethod() == null) {
            disableEditor();
        }
        initialize();
    }    
    
    public void initialize(PropertyDescriptor propertyDescriptor, Object value) {
        fProperty = propertyDescriptor;
        final Object f_value = value;
        if (SwingUtilities.isEventDispatchThread()) {
            setValue(value);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setValue(f_value);
                }
            });
        }
            
        if (fEditor != null && propertyDescriptor != null && propertyDescriptor.getWriteMethod() == null) {
            disableEditor();
        }
        initialize();
    }

    protected void initialize() {
        addEditStoppedSupport();
    }
    
    private void disableEditor() {
        if (SwingUtilities.isEventDispatchThread()) {
            fEditor.setEnabled(false);          
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fEditor.setEnabled(false);          
                }
            });  
        }
    }

    /**
     * Set the width of this control
     * @param w the new width;
     */
    public void setWidth(int w) {
        // Only the width changes; the current preferred height is kept.
        setPreferredSize(new Dimension(w, getPreferredSize().height));
    }

    /**
     * Set the minimum width of this control
     * @param w the new width;
     */
    public void setMinimumWidth(int w) {
        setMinimumSize(new Dimension(w, getMinimumSize().height));
    }

    /** returns this control's unique identifier */
    abstract public String getName();

    /** 
     * sets the property value strings using text strings 
     * and corresponding property values
     */
    public void setValueStrings(String strings[], Object values[]) {
        // strings and values are parallel; values must be at least as long as strings.
        for (int i = 0; i < strings.length; i++) {
            putValueString(strings[i], values[i]);
        }
    }

    /** 
     * puts value string and it's corresponding object into the 
     * value string map
     */
    public void putValueString(String str, Object obj) {
        fValueString.putValueString(str, obj);
    }

    /** 
     * converts string to the corresponding value for the property
     * value object
     */
    public Object stringToValue(String str) {
        return fValueString.stringToValue(str);
    }

    /**
     * converts the property value object to the corresponding
     * string for the object
     */
    public String valueToString(Object obj) {
        return fValueString.valueToString(obj);
    }

    /** 
     * sets the tree path of this control's row in the treetable
     */
    public void setTreePath(TreePath path) {
        fPath = path;
    }

    /** sets the table that the property control is filling */
    public void setTable(final JTable t) {
        fTable = t;
        fTableModel = (AbstractTableModel) t.getModel();
    }

    public void setTree(final JTree tree) {
        fTree = tree;
    }

    /** returns the current treepath for this control's row in the tree */
    public TreePath getTreePath() {
        return fPath;
    }

    /** 
     * returns true if this cell is an element of the propertyTable 
     * tree (in which case the control should update its value forthwith)
     */
    protected boolean isCellInTable() {
        return fPath != null;
    }

    /** 
     * finds and returns the property name using the property
     * descriptor. 
     */
    public String getPropertyName() {
        // Once a descriptor is set, its name replaces whatever setPropertyName stored and is
        // cached in fPropertyName.
        if (fProperty != null) {
            fPropertyName = fProperty.getName();
        }
        return fPropertyName;
    }

    /**
     * sets the name of the property control within the table
     */
    public void setPropertyName(String name) {
        fPropertyName = name;
        setName(name);
    }

    /** returns this control's property type */
    public Class getPropertyType() {
        // This requires a descriptor; before initialize, fProperty is null.
        return fProperty.getPropertyType();
    }

    /** returns the value to be displayed in the property control */
    public abstract Object getDisplayedValue();

    /** 
     * sets a new value to be displayed and modified in the property control
     */
    public abstract void setDisplayedValue(Object value);

    /**
     * sets new value of the object being modified in the property control.
     * This method is called when the bean design may have changed in another
     * widget, or when a new object is being inspected.  Here the displayed
     * value of the control is updated.
     */
    public void setValue (Object value) {
        fValue = value;
        // isCellInTable only checks fPath, so fTableModel and fTree must also be set whenever a
        // tree path is given.
        if (isCellInTable()) {
            fTableModel.setValueAt(value, fTree.getRowForPath(fPath), 0);
        }
        setDisplayedValue(value);
        if (fTable != null) {
            fTable.repaint();
        }
    }

    /**
     * sets an array of values into the control. If the array of values
     * are not all the same, the text "MIXED_VALUES" will be displayed in
     * the control.  If they are all the same, then their common value
     * will be displayed. 
     */
    public void setValue (Object valueArray[], boolean dummy) {
        // An empty array throws here; initialize(Object[], String) returns early on length 0 so it
        // never gets here.
        if (valueArray.length == 1) {
            setValue(valueArray[0]);	
            return;
        }
        boolean allEqual = true;
        Object a = valueArray[0];
        for (int i = 1; i < valueArray.length; i++) {
            Object b = valueArray[i];
            // Values are compared null-safely against the first one; for example {null, null}
            // counts as equal, while {null, "a"} is mixed.
            if (!(a == b || (a != null && a.equals(b)))) {
                allEqual = false;
                break;
            }
        }
        if (allEqual) {
            setValue(a);
        } else {
            // In the mixed case fValue holds the whole array, so getValue returns an Object[]
            // rather than a single property value.
            fValue = valueArray;
            if (isCellInTable()) {
                fTableModel.setValueAt(MIXED_VALUES, fTree.getRowForPath(fPath), 0);
            }
            setDisplayedValue(MIXED_VALUES);
            if (fTable != null) {
                fTable.repaint();
            }
        }
    }
    
    /**
     * gets the value from the control. 
     */
    public Object getValue() {
        return fValue;
    }            

    /**
     * gets the dialog button from the control
     */
    public JButton getDialogButton() {
        return fbtnDialog;
    }
    
    public Component getCustomEditor() {
        return fEditor;
    }            

    /**
     * sets the custom editor
     */
    public void setCustomEditor(JComponent editor) {
        setCustomEditor(editor, null, fLeftOfEditor);
    }

    /**
     * sets the custom editor with dialog button
     */
    public void setCustomEditor(JComponent editor, JButton dlg) {
        setCustomEditor(editor, dlg, fLeftOfEditor);
    }

    /**
     * sets the custom editor with dialog button and button placement
     */
    public void setCustomEditor(JComponent editor, JButton dlg, boolean leftOfEditor) {
        fEditor = editor;
        fbtnDialog = dlg;
        fLeftOfEditor = leftOfEditor;
        if (fbtnDialog != null) {
            // The dialog button is fixed at 20x20 pixels, whatever its label or icon.
            dlg.setPreferredSize(new Dimension(20, 20));
        }
        initComponentPanel();
    }

    /**
     * retrieves the component panel from the propertyManager control which contains
     * the custom editor and dialog button
     */
    public JPanel getComponentPanel() {
        return this;
    }

    /**
     * used to initialize the component panel of the propertyManager control; this
     * method is called whenever a new editor is specified
     */
    public void initComponentPanel() {
        // removeAll lets repeated calls replace the editor instead of stacking components; fEditor
        // must be non-null, because its tooltip is set below.
        removeAll();
        // A 1x1 grid makes the single editor fill the whole panel.
        setLayout(new GridLayout(1, 1));
        // A text area is wrapped so long text scrolls inside the cell.
        if (fEditor instanceof JTextArea) {
            MJScrollPane sp = new MJScrollPane(fEditor);
            sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            this.add(sp);
        } else {
            this.add(fEditor);
        }
        fEditor.setToolTipText(fPropertyName);
        setToolTipText(fPropertyName);

        /** propertyManager controls need a specified minimum width because the
         * panel will size to fit the component; if it is not specified, no
         * matter how long the string values are in the combobox, they will
         * be truncated
         */
        setMinimumWidth(50);
    }

    /**
     * adds a dialog button to the propertyManager control panel
     */
    protected void addDialogButton(GridBagConstraints gridbagConstraints) {
        if (fbtnDialog != null) {
            // Zero horizontal weight keeps the button from widening; the editor takes the extra
            // width.
            gridbagConstraints.weightx = 0;
            gridbagConstraints.weighty = 1;
            gridbagConstraints.fill = GridBagConstraints.BOTH;
            add(fbtnDialog, gridbagConstraints);
        }
    }

    /**
     * called whenever the property edit is canceled
     */
    protected void propertyEditCanceled() {
    }

    /**
     * called whenever the property edit is stopped either by user
     * input or by deselection
     */
    protected void propertyEditStopped() {
        Object value = getValue();
        Object newValue = getDisplayedValue();

        // Listeners are told only when the displayed value differs from the stored one by a
        // null-safe equals; stopping with no change sends nothing.
        if (!(((value == null) && (newValue == null)) || ((value != null) && value.equals(newValue)))) {
            // Send out an edit stopped event
            final ChangeEvent event = new ChangeEvent(this);
            // Inform listeners (in reverse order to give the original last)
            for (int i = fNCellListeners - 1 ; i >= 0 ; i--) {
                fCellListeners[i].editingStopped(event);
            }
        }
    }

    /**
     * @see javax.swing.table.TableCellEditor
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // One component serves as both renderer and editor; the value is written back into the
        // table model before the component is returned.
        table.setValueAt(value, row, column);
        return this;
    }

    /**
     * @see javax.swing.table.TableCellEditor
     */
    public void removeCellEditorListener(final CellEditorListener l) {
        int i;
        // The search runs from the end, so of two equal entries the one added later is removed; a
        // listener that is absent is ignored, and l must not be null.
        for (i = fNCellListeners-1 ; i >= 0 && !l.equals(fCellListeners[i]) ; i--) {
        	// Don't do anything
        }
        if (i >= 0) {
            if (i < fNCellListeners-1) {
                // Later entries shift down one slot; for example, with 4 listeners and i = 1, the
                // 2 entries at slots 2 and 3 move to slots 1 and 2.
                System.arraycopy(fCellListeners, i+1, fCellListeners, i, fNCellListeners-i-1);
            }
            fNCellListeners--;
        }
    }	

    /**
     * @see javax.swing.table.TableCellEditor
     */
    public void addCellEditorListener(final CellEditorListener l) {
        ensureCapacity(fNCellListeners+1);
        fCellListeners[fNCellListeners++] = l;
    }

    /**
    * @see javax.swing.table.TableCellEditor
    */
    public void clearCellEditorListeners() {
        fCellListeners = new CellEditorListener[0];
        fNCellListeners = 0;
    }

    protected void ensureCapacity(final int n) {
        /*	Ensures that the capacity, N, of listeners can 
         * be achieved before being placed into the array.
         */
        if (n >= fCellListeners.length) {
            // Capacity grows to 1 + n + n/2; for example, n = 1 gives 2 slots, n = 2 gives 4 and n
            // = 4 gives 7.
            final CellEditorListener[] newListeners = new CellEditorListener[1 + n + n/2];
            System.arraycopy(fCellListeners, 0, newListeners, 0, fNCellListeners);
            fCellListeners = newListeners;
        }
    }


    /**
     * @see javax.swing.table.TableCellEditor
     */
    public void cancelCellEditing() {
        propertyEditCanceled();
    }

    /**
     * @see javax.swing.table.TableCellEditor
     */
    public boolean stopCellEditing() {
        propertyEditStopped();
        return true;
    }
    
    /**
     * @see javax.swing.table.TableCellEditor
     */
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }
    
    /**
     * @see javax.swing.table.TableCellEditor
     */
    public boolean isCellEditable(EventObject e) {
        return true;
    }
    
    /** 
     * @see javax.swing.table.TableCellEditor
     */
    public Object getCellEditorValue() {
        return getValue();
    }


    /**
     * @see javax.swing.table.TableCellRenderer
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, int column) {
        // Rendering also writes the value into the model, so each paint updates the cell value.
        table.setValueAt(value, row, column);
        return this;
    }

    public void vetoableChange(PropertyChangeEvent event) {
        if (event != null) {
            // The rejected value is only shown in a dialog; no veto is thrown from here.
            JOptionPane.showMessageDialog(fEditor, event.getNewValue());
        }
    }

    /**
     * called whenever a propertyChangeEvent for the listener
     * given to the set of the bean maker occurs
     */		
    public void propertyChange(PropertyChangeEvent event) {
        if (event != null) {
            setValue(event.getNewValue());
            if (fTableModel != null) {
                // A non-null model means setTable was called; fTree and fPath must be set too,
                // because they pick the row.
                fTableModel.fireTableCellUpdated(fTree.getRowForPath(fPath), 0);
            }	
        }
    }

    /**
     * applies the user-specified changes from the property
     * control to the source beans
     * <P>
     * A bean edit stopped listener is provided which sets the property of
     * the beans when the user changes the value in the table.
     */
    public void applyChanges(Object _beans[]) {
        final Object beans[] = _beans;
        /**
         * Set the new property value and check with the current value
         * in the table. If they are the same, then return.
         */
        Object value = getValue();
        final Object newValue = getDisplayedValue();
        // A displayed mixed marker, alone or as the first element of a String array, means the
        // user did not pick one value, so nothing is written to any bean.
        if (newValue != null && (newValue.equals(MIXED_VALUES) 
                                 || newValue instanceof String[] && ((String []) newValue).length > 0 &&((String []) newValue)[0].equals(MIXED_VALUES))) {
            // Mixed Values, Do nothing;
            return;
        }
        // The write is skipped only when both references are the same object; a different object
        // that equals the old value is still written to every bean.
        if ((value != null && !value.equals(newValue)) || value != newValue) {
            // Set property and update value
            try {
                // The beans are written later, when MATLAB is idle; fProperty is read at that
                // moment, so a re-initialize in between changes which property is set.
                Runnable r = new Runnable() {
                        public void run() {
                            if(beans != null && beans.length != 0) {
                                for (int i = 0; i < beans.length; i++) {
                                    BeanManager.setPropertyValue(beans[i], fProperty, newValue);
                                }
                            }
                        }
                    };                                                    
                com.mathworks.jmi.Matlab.whenMatlabIdle(r);
            } catch (Exception ex) {
              // Reflective calls usually wrap the real error, so a RuntimeException cause is
              // reported in place of its wrapper.
              Throwable cause=ex.getCause();
              if (cause instanceof RuntimeException)
                  ErrorHandler.showJavaException(
                      "BeanManager.setPropertyValue (\""+fProperty.getName()+"\")", 
                      (Exception)cause);
              else
                ErrorHandler.showJavaException(
                    "BeanManager.setPropertyValue (\""+fProperty.getName()+"\")", ex);
            }
        }       
    }

    /**
     * adds edit stopped support to the property Manager control according to its type
     */
    public abstract void addEditStoppedSupport();

    /** 
     * adds a property changed listener to each bean; if there are
     * multiple applicaitons of a propertyManager control to multiple
     * types of beans, this method may need to be overridden in the
     * child class
     */
    public void addPropertyControlListeners(Object beans[]) {
        for (int i = 0; i < beans.length; i++) {
            addPropertyChangeListener(getPropertyName(), beans[i]);
            addVetoableChangeListener(beans[i]);
        }
    }

    /** 
     * method to clear listeners from beans when another bean is being inspected
     * in the same property panel.  If there are multiple beans, the listeners
     * must be cleared in the beans as well as in the panels
     */
    public void clearPropertyControlListeners() {
        clearPropertyChangeListeners();
    }

    /**
     * adds a property listener for the given bean and property name
     */
    public void addPropertyChangeListener(String name, Object bean) {
        Method pm = null;
        Object args[] = null;
        // The two-argument form limits notification to this property; the one-argument form hears
        // every property; with neither, the bean is treated as a UDDObject, and any other type
        // fails the cast.
        pm = BeanManager.getMethod(bean, "addPropertyChangeListener", new Class[]{String.class, PropertyChangeListener.class});
        // Slightly kludgy way to distinguish native MATLAB
        // java bean listeners and other beans
        if (pm == null) {
            pm = BeanManager.getMethod(bean, "addPropertyChangeListener", new Class[]{PropertyChangeListener.class});
            args = new Object[1];
            args[0] = this;
        } else {
            args = new Object[2];
            args[0] = name;
            args[1] = this;
        }

        if (pm != null && args != null) {
            try {
                pm.invoke(bean, args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (bean != null) {
            // If the bean is a UDDObject, we can make a UDDListener for it.
            final UDDObject uddbean = (UDDObject)bean;
            UDDObject uddprop = null;
            uddprop = uddbean.findProperty(name);
            if (uddprop == null)
                return;
            // The listener fires after the property is set ("PropertyPostSet") and is kept in
            // uddLsnrs so that enable and clear can reach it later.
            UDDPropertyChangeListener udl = new UDDPropertyChangeListener(uddbean, uddprop);
            udl.setPropertyControl(this);
            /**
             * Add the listener to this object's listener list.
             */
            uddLsnrs.add(udl);
        }
    }

    /**
     * This class is used if the bean being inspected is a non-Java native
     * MATLAB object.  The constructor takes a UDDObject and a UDDObject
     * identifying the property that is to be listened to.  The execute
     * method is called after the property has been set.
     */
    public class UDDPropertyChangeListener extends UDDListener {

        PropertyControl propertyControl = null;
        // UDD object to be inspected
        Object bean = null;
        // Local copy of the latest property value
        Object fVal = null;

        public UDDPropertyChangeListener(UDDObject uddobj, UDDObject uddprop) {
            // third arg is the event
            super(uddobj, uddprop, "PropertyPostSet", false);
            this.bean = uddobj;
        }

        public void setPropertyControl(PropertyControl pc) {
            this.propertyControl = pc;
        }

        public void execute(UDDObject a, UDDObject b) {
            // use BeanPropertyManager to get the property value
            fVal = BeanManager.getPropertyValue(bean, fProperty);
            QueueEvent.postQueueEvent(new QueueEvent() {
                    public void dispatch() { 
                        propertyControl.setValue(fVal);
                    }
                });
        }
    }

    /**
     * This sequenced collection of listeners will take care of enabling and
     * disabling listeners at the appropriate times
     */
    private final Vector<UDDListener> uddLsnrs = new Vector<UDDListener>();

    /**
     * enables or disables the propertyManager listeners for a given bean
     * used when the property editor is displaying a new bean
     * and the old listeners need to be cleared away
     */
    protected void enablePropertyChangeListeners(final boolean on) {
        // On the MATLAB thread the change is applied at once; otherwise it runs when MATLAB is
        // idle. The lock guards the listener list either way.
        if (NativeMatlab.nativeIsMatlabThread()) {
            synchronized(uddLsnrs) {
                for (UDDListener u : uddLsnrs) {
                    u.setEnabled(on);
                }
            }
        } else {
            Matlab.whenMatlabIdle(
                new Runnable() {
                    public void run() {
                        synchronized(uddLsnrs) {
                            for (Iterator iter = uddLsnrs.iterator() ; iter.hasNext() ; ) {
                                UDDListener u = (UDDListener)iter.next();
                                u.setEnabled(on);
                            }
                    }
                }
            });
        }
    }

    /**
     * clears the property Changed Listeners from the editor
     */
    public void clearPropertyChangeListeners() {
        // Each listener is disposed before the list is cleared, so cleared listeners stop
        // receiving events and not merely leave the list.
        for (int i = 0; i < uddLsnrs.size(); i++) {
            UDDListener lsnr = uddLsnrs.get(i);
            lsnr.dispose();
        }
        uddLsnrs.clear();
    }

    /** 
     * adds a vetoable change listener that is return
     * the value that the user has attempted to change
     */
    public void addVetoableChangeListener(Object bean) {
        Method pm = null;
        Object args[] = { null, null };
        pm = BeanManager.getMethod(bean, "addVetoableChangeListener", new Class[]{String.class, VetoableChangeListener.class});
        // The listener is registered for this control's property name only.
        args[0] = getPropertyName();
        args[1] = this;

        if (pm != null && args != null) {
            try {
                pm.invoke(bean, args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * clears the vetoable change listeners from the editor
     */
    public void clearVetoableChangeListeners(Object bean) {		
        Object listeners[] = null;
        Method pm = BeanManager.getMethod(bean, "getVetoableChangeListeners", null);
        if (pm != null) { 
            try {
                // Every vetoable listener the bean reports is removed, not only this control.
                listeners = (Object[]) pm.invoke(bean);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (listeners != null) {
            Method pmrl = BeanManager.getMethod(bean, "removeVetoableChangeListener", new Class[] { VetoableChangeListener.class });
            if (pmrl != null) { 
                try {
                    for (int i = 0; i < listeners.length; i++) {
                        pmrl.invoke(bean, new Object[] { listeners[i] });
                    }	
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /** A focuslistener that calls propertyEditStopped if all the components loses focus */
    protected FocusAdapter focus = new FocusAdapter() {
            public void focusLost(FocusEvent e){
                propertyEditStopped();
            }
        };

    /** A keylistener that calls propertyEditStopped if the enter key is pressed */
    protected KeyAdapter enterKey = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // If enter key is pressed and JTextArea is not used, stop the edit.
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // In a text area Enter inserts a new line, so the edit is not stopped and the
                    // key is not consumed.
                    if(fEditor instanceof JTextArea) {
                        return;
                    }
                    propertyEditStopped();
                    // Consume the key event to ensure the cell isn't left
                    // in edit mode (will prevent the table from receiving 
                    // this event)
                    e.consume();
                }
            }
        };

    /** A mouselistener that calls propertyEditStopped when all the components are clicked*/
    protected MouseAdapter mouse = new MouseAdapter() {
            public void mouseClicked(MouseEvent e){
                propertyEditStopped();
            }
        };

    /** an actionlistener that calls propertyEditStopped if an action is performed. */
    protected ActionListener action = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                propertyEditStopped();
            }
        };

}
