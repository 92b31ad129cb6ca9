package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.plotbrowser.MLPropertyTypeConverter;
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
import java.util.Arrays;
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
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Base class for property editor controls. A PropertyControl holds the
 * value of a property, shows it in an editor component, and serves as
 * table cell renderer and editor as well as property change listener.
 * Subclasses provide the displayed value handling (getDisplayedValue,
 * setDisplayedValue), the name of the control and the support for
 * ending an edit (addEditStoppedSupport).
 */
public abstract class PropertyControl extends MJPanel
    implements TableCellRenderer, TableCellEditor, PropertyChangeListener, VetoableChangeListener
{
    /**
     * Only the first fNCellListeners slots are in use; the array may be larger.
     */
    protected transient CellEditorListener[] fCellListeners = new CellEditorListener[0];
    protected int fNCellListeners = 0;

    protected PropertyDescriptor fProperty = null;
    /**
     * A single value, or an Object[] when the edited objects hold different values.
     */
    protected Object fValue = null; //can be a single value or an array of values
    private String fPropertyName = null;
    /**
     * While set, property reads are replaced by fIgnoredControlValue.
     */
    private boolean fIgnoreGet = false;
    private Object fIgnoredControlValue = null;

    protected AbstractTableModel fTableModel = null;
    protected JTable fTable = null;
    protected JTree fTree = null;
    protected TreePath fPath = null;

    protected JButton fbtnDialog = null;
    protected JComponent fEditor = null;
    protected boolean fLeftOfEditor = true;

    /**
     * Maps between display text and control values.
     */
    protected final ValueStringVector fValueString = new ValueStringVector();

    /**
     * To be used as the displayed value if the values of the property
     * differ between the edited objects.
     */
    public static final Object MIXED_VALUES =
        PropertyEditorResources.getBundle().getString("value.mixed");

    /**
     * Default constructor
     */
    public PropertyControl()
    {
        super();
    }

    /**
     * Constructor with specification of property name and cell listener
     *
     * @param      propertyName     the <code>String</code> name of
     *                              the property associated with this control
     * @param      listener         the <code>CellListener</code> type class
     *	                            listening to edit responses
     */
    public PropertyControl( String propertyName, CellEditorListener listener )
    {
        super();
        setPropertyName( propertyName );
        // The listener is added before the panel registers the control, so the panel is already a
        // cell listener when it receives it.
        this.addCellEditorListener( listener );

        //Register this control with the owning property panel.
        if ( listener instanceof PropertyPanel )
        {
            PropertyPanel panel = (PropertyPanel)listener;
            panel.registerControl( this );
        }
    }

    /**
     * Initialization of the property control with value(s) from
     * MATLAB handle graphics objects, given the set of objects applicable
     * for the current control editor, and the property name used to associate
     * the values with this control editor type.
     *
     * @param      propertyName     the <code>String</code> name of
     *                              the property associated with this control
     */
    public void initialize( Object[] handleObjects, String propertyName )
    {
        // Null, empty, or a null first entry leaves the control untouched, keeping its previous
        // value.
        if( handleObjects == null || handleObjects.length == 0 ||
            handleObjects[0] == null )
        {
            //early return, don't do anything
            return;
        }
        
        //Only the first object is checked for validity.
        Object object = handleObjects[0];
        // Only the first object's validity is checked; the others are read as they are.
        if( (object instanceof UDDObject) &&
            !((UDDObject)object).isValid() )
        {
            //early return to avoid validity check exception
            return;
        }
        
        PropertyDescriptor property =
            BeanManager.getProperty( object, propertyName );
        if( property == null )
        {
            //No bean property, read the values through MATLAB.
            if ( MLPropertyTypeConverter.isSupportedProperty(
                                            propertyName.toLowerCase(),
                                            object.getClass().getName() ) )
            {
                Object[] values = new Object[handleObjects.length];
                for( int elementNum = 0; elementNum < handleObjects.length; elementNum++ )
                {
                    // With ignoring on, every element gets the same stored value, so setValue
                    // collapses them to that one value.
                    if( fIgnoreGet )
                    {
                        values[elementNum] = fIgnoredControlValue;
                    }
                    else
                    {
                        values[elementNum] = MLPropertyTypeConverter.getProperty( handleObjects[elementNum], propertyName );
                    }
                        
                    // MATLAB array references are converted before the values are compared and
                    // displayed.
                    if( values[elementNum] instanceof MLArrayRef )
                    {
                        values[elementNum] = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)values[elementNum], propertyName, handleObjects[elementNum].getClass().getName() );
                    }
                }
                initializeMultipleValues( null, values );
            } 
            else
            {
                disableEditor();
            }
        }
        else
        {
            Object[] values = new Object[handleObjects.length];
            for( int elementNum = 0; elementNum < handleObjects.length; elementNum++ )
            {
                if( fIgnoreGet )
                {
                    values[elementNum] = fIgnoredControlValue;
                }
                else
                {
                    if( property.getPropertyType() == MLArrayRef.class || 
                        property.getPropertyType() == Object.class )
                    {
                        //untyped property, read it through MATLAB
                        values[elementNum] = MLPropertyTypeConverter.getProperty( handleObjects[elementNum], property );
                    }
                    else
                    {
                        values[elementNum] = BeanManager.getPropertyValue( handleObjects[elementNum], property );
                    }
                }
                if( values[elementNum] instanceof MLArrayRef )
                {
                    values[elementNum] = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)values[elementNum], property, handleObjects[elementNum].getClass().getName() );
                }
            }
            initializeMultipleValues( property, values );
        }
    }

    /**
     * Initialization of the property control with value(s) from
     * a MATLAB handle graphics object, given the HG object and
     * the property name used to associate values with this control editor
     * type.
     */
    public void initialize( Object handleObject, String propertyName )
    {
        PropertyDescriptor property =
            BeanManager.getProperty( handleObject, propertyName );
        if( property == null )
        {
            if ( MLPropertyTypeConverter.isSupportedProperty(
                                            propertyName.toLowerCase(),
                                            handleObject.getClass().getName() ) )
            {
                // handleObject must not be null here, because its class name is read.
                Object value = fIgnoreGet ? fIgnoredControlValue :
                               MLPropertyTypeConverter.getProperty( handleObject, propertyName);
                if( value instanceof MLArrayRef )
                {
                    // property is always null in this branch, so the conversion gets no
                    // descriptor.
                    value = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)value, property, handleObject.getClass().getName() );
                }
                initialize( null, value );
            } 
            else
            {
                disableEditor();
            }
        }
        else
        {
            // The ignored value wins. Otherwise MLArrayRef- or Object-typed properties are read
            // through MATLAB, and any other type through the bean getter.
            Object value = fIgnoreGet ? fIgnoredControlValue :
                    ( property.getPropertyType() == MLArrayRef.class || property.getPropertyType() == Object.class ) ?
                    MLPropertyTypeConverter.getProperty( handleObject, property ) :
                    BeanManager.getPropertyValue( handleObject, property );
            if( value instanceof MLArrayRef )
            {
                value = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)value, property, handleObject.getClass().getName() );
            }
            initialize( property, value );
        }
    }

    /**
     * Initialization of the property control with value(s),
     * given the object and property name used to associate
     * values with this control editor type.
     */
    protected void initialize( Object bean,
                               String propertyIdentifier,
                               Object propertyValue )
    {
        PropertyDescriptor property =
            BeanManager.getProperty( bean, propertyIdentifier );
        initialize( property, propertyValue );
    }

    /**
     * Initialization of the property control with value(s) and property
     * object, given a PropertyDescriptor used to get/set the value
     * for Java Beans, or using a UDD String property setter for
     * MATLAB objects.
     */
    public void initialize( PropertyDescriptor property,
                            Object propertyValue,
                            String propertyValueString )
    {
        // The display-text mapping is stored before the value is set, so it is in place when
        // setValue runs.
        this.fValueString.putValueString( propertyValueString, propertyValue );
        initialize( property, propertyValue );
    }

    /** Post initialization of the property control using contents of UI */
    protected void postInitializeUsingPropContent( Object initValue ) {}

    /**
     * Initialization of the property control with value(s) and property
     * object, given a PropertyDescriptor used to get/set the value
     * for Java Beans, or using a UDD String property setter for
     * MATLAB objects.
     */

    public void initializeMultipleValues( PropertyDescriptor property,
                                          Object[] propertyValues )
    {
        // fProperty is assigned before the value is set, including the deferred case, so setValue
        // and subclasses see the new descriptor.
        this.fProperty = property; //Set property to use in various control assumptions 
        // The deferred Runnable uses a shallow copy, so later writes into the caller's array do
        // not change what is shown. On the event dispatch thread the array is used at once, so no
        // copy is needed there.
        final Object[] finalValues = Arrays.copyOf(propertyValues, propertyValues.length);
        // On the event dispatch thread the value is set before the write-method check and
        // initialize() below. From any other thread it is set later, after both have already run.
        if( SwingUtilities.isEventDispatchThread() )
        {
            postInitializeUsingPropContent( finalValues );
            setValue( propertyValues, true );
        }
        else
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    postInitializeUsingPropContent( finalValues );
                    setValue( finalValues, true );
                }
            } );
        }

        /*
         * if editor set, and there is no write method, disable it.
         */
        if( this.fEditor != null )
        {
            // A descriptor without a write method disables the editor. A null descriptor (a
            // MATLAB-read property) never disables it here.
            if( property != null && property.getWriteMethod() == null )
            {
                disableEditor();
            }
        }

        initialize();
    }

    /**
     * Initialization of the property control with value(s) and property
     * object, given a PropertyDescriptor used to get/set the value
     * for Java Beans, or using a UDD String property setter for
     * MATLAB objects.
     */
    public void initialize( PropertyDescriptor property,
                            Object propertyValue )
    {
        this.fProperty = property; //Set property to use in various control assumptions
        final Object finalValue = propertyValue;
        if( SwingUtilities.isEventDispatchThread() )
        {
            postInitializeUsingPropContent( finalValue );
            setValue( propertyValue );
        }
        else
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    postInitializeUsingPropContent( finalValue );
                    setValue( finalValue );
                }
            } );
        }

        /*
         * Disable by default if a read-only property.
         */
        if( this.fEditor != null )
        {
            if( property != null && property.getWriteMethod() == null )
            {
                disableEditor();
            }
        }

        initialize();
    }

    /**
     * Method for any initialization that needs to be done for each
     * control type.  All subclasses should call initialize().
     */

    protected void initialize()
    {
        //Add support of triggering "editStopped()" on focusLost, enterKey, mouseClick & actions
        addEditStoppedSupport();
    }

    /**
     * Sets the editor tooltip to indicate the property name associated with this
     * property and any additional information supplied.
     * @param tooltipAddition  The <code>String</code> text appended to the tooltip.
     */

    public void appendToolTipText( String tooltipAddition )
    {
        // fEditor must be set. The tooltip is the localized prefix, a space, the property name,
        // then tooltipAddition appended directly.
        fEditor.setToolTipText(
            PropertyEditorResources.getBundle()
            .getString( "tooltipModifier.property" ) +
            " " + fPropertyName +
            tooltipAddition );
    }

    public void setEditorEnabled( boolean enableEditor )
    {
        fEditor.setEnabled( enableEditor );
    }

    private void disableEditor()
    {
        // fEditor is always disabled on the event dispatch thread, immediately when already on it.
        final Runnable disable = new Runnable()
        {
            public void run()
            {
                fEditor.setEnabled( false );
            }
        };
        if( SwingUtilities.isEventDispatchThread() )
        {
            disable.run();
        }
        else
        {
            SwingUtilities.invokeLater( disable );
        }
    }

    public boolean getIgnoreGet()
    {
        return fIgnoreGet;
    }

    public Object getIgnoreControlValue()
    {
        return fIgnoredControlValue;
    }

    public void setIgnoreGet( boolean ignore, Object initValue )
    {
        fIgnoreGet = ignore;
        fIgnoredControlValue = initValue;
    }

    public void setWidth( int width )
    {
        // Only the preferred width changes; the current preferred height is kept.
        setPreferredSize( new Dimension( width, getPreferredSize().height ) );
    }

    public void setMinimumWidth( int width )
    {
        setMinimumSize( new Dimension( width, getMinimumSize().height ) );
    }

    public abstract String getName();

    public void setValueStrings( String[] displayText,
                                 Object[] controlValues )
    {
        int i;
        // controlValues must have at least as many entries as displayText; pairs are matched by
        // index.
        for( i = 0; i < displayText.length; i++ )
        {
            putValueString( displayText[i], controlValues[i] );
        }
    }

    public void putValueString( String displayText,
                                Object controlValue )
    {
        fValueString.putValueString( displayText, controlValue );
    }

    public Object stringToValue( String displayText )
    {
        return fValueString.stringToValue( displayText );
    }

    public String valueToString( Object controlValue )
    {
        return fValueString.valueToString( controlValue );
    }


    public void setTreePath( TreePath path )
    {
        fPath = path;
    }

    public void setTable( JTable table )
    {
        fTable = table;
        // The table's model must be an AbstractTableModel, otherwise this cast throws
        // ClassCastException.
        fTableModel = (AbstractTableModel)table.getModel();
    }

    public void setTree( JTree tree )
    {
        fTree = tree;
    }

    public TreePath getTreePath()
    {
        return fPath;
    }

    protected boolean isCellInTable()
    {
        // Being "in a table" depends only on a tree path having been set.
        return (fPath != null);
    }

    public String getPropertyName()
    {
        // Once a descriptor is present, its name replaces the stored name. The component name from
        // setName is not updated.
        if( fProperty != null )
        {
            fPropertyName = fProperty.getName();
        }
        return fPropertyName;
    }

    public void setPropertyName( String propName )
    {
        fPropertyName = propName;
        this.setName( fPropertyName );
    }

    public Class getPropertyType()
    {
        // A null descriptor makes callers such as applyChanges treat the property as untyped.
        if( fProperty == null )
        {
            //no descriptor, treat the property as untyped
            return Object.class;
        }
        return fProperty.getPropertyType();
    }

    public abstract Object getDisplayedValue();

    public abstract void setDisplayedValue( Object val );

    public void setValue( Object val )
    {
        fValue = val;
        if( isCellInTable() )
        {
            // Column 0 of the row for fPath. Whenever fPath is set, fTree and fTableModel must be
            // set too.
            fTableModel.setValueAt( val, fTree.getRowForPath( fPath ), 0 );
        }

        setDisplayedValue( val );
        if( fTable != null )
        {
            fTable.repaint();
        }
    }

    /**
     * Utility to set value on control with an array of values.  This
     * method supports the many-to-one problem of handling setValues
     * to the control from the UI, where the array input can be
     * reduced to a single value being latched by the control and
     * propagated to all elements in the multi-selection.  It also
     * supports a one-to-many, where a set of disimilar objects is
     * selected for editing, and the property initialization is needed
     * for multiple elements in an array.
     */
    public void setValue( Object[] valArray, boolean propExists )
    {
        // valArray must hold at least one element, since valArray[0] is read unconditionally. A
        // single element is shown as a plain value.
        if( valArray.length == 1 )
        {
            setValue( valArray[0] );
            return;
        }
        boolean valuesEqual = true;
        Object firstVal = valArray[0];
        for( int objectItr = 1; objectItr < valArray.length; objectItr++ )
        {
            // Null-safe equality against the first value: two nulls count as equal, a null and a
            // non-null differ, otherwise equals() decides. For example, [null, null] collapses to
            // null, and ["a", "a", "b"] stops at index 2 and is treated as mixed.
            if( (firstVal != null || valArray[objectItr] != null) &&
                (firstVal == null || !firstVal.equals( valArray[objectItr] )) )
            {
                valuesEqual = false;
                break;
            }
        }
        if( valuesEqual )
        {
            setValue( firstVal );
            return;
        }

        // In the mixed case fValue keeps the whole array, so getValue() returns an Object[] while
        // the control displays MIXED_VALUES.
        fValue = valArray;
        if( isCellInTable() )
        {
            fTableModel.setValueAt( MIXED_VALUES, fTree.getRowForPath( fPath ), 0 );
        }

        setDisplayedValue( MIXED_VALUES );
        if( fTable != null )
        {
            fTable.repaint();
        }
    }

    public Object getValue()
    {
        return fValue;
    }

    public JButton getDialogButton()
    {
        return fbtnDialog;
    }

    public Component getCustomEditor()
    {
        return fEditor;
    }

    public void setCustomEditor( JComponent custom )
    {
        setCustomEditor( custom, null, fLeftOfEditor );
    }

    public void setCustomEditor( JComponent custom, JButton button )
    {
        setCustomEditor( custom, button, fLeftOfEditor );
    }

    public void setCustomEditor( JComponent custom, JButton button, boolean buttonLeft )
    {
        fEditor = custom;
        fbtnDialog = button;
        fLeftOfEditor = buttonLeft;
        // The dialog button gets a fixed preferred size of 20 by 20 pixels.
        if( fbtnDialog != null ) 
            fbtnDialog.setPreferredSize( new Dimension( 20, 20 ) );
        initComponentPanel();
    }
    
    public JPanel getComponentPanel()
    {
        return this;
    }
     
    public void initComponentPanel() 
    {
        // Rebuilds the panel as a single cell. A JTextArea is placed in a scroll pane that scrolls
        // horizontally as needed.
        removeAll();
        setLayout( new GridLayout( 1, 1 ) );
        if( fEditor instanceof JTextArea )
        {
            MJScrollPane textScrollPane = new MJScrollPane( fEditor );
            textScrollPane.setHorizontalScrollBarPolicy( MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            add( textScrollPane );
        }
        else
        {
            add( fEditor );
        }
        fEditor.setToolTipText(
                PropertyEditorResources.getBundle()
                .getString( "tooltipModifier.property" ) +
                " " + fPropertyName );
        this.setToolTipText(
                PropertyEditorResources.getBundle()
                .getString( "tooltipModifier.property" ) +
                " " + fPropertyName );        
        // The control keeps at least 50 pixels of width.
        setMinimumWidth(50);
    }
            
            
    protected void addDialogButton( GridBagConstraints gbc )
    {
        if( fbtnDialog != null )
        {
            gbc.weightx = 0;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            add( fbtnDialog, gbc );
        }
    }

    protected void propertyEditCanceled()
    {
    }

    protected void propertyEditStopped()
    {
        boolean valueChanged = true;
        Object controlValue = getValue();
        Object displayVal = getDisplayedValue();

        // An edit counts as a change unless both values are null or the stored value equals the
        // displayed one. A null stored value with a non-null display counts as changed.
        if( controlValue == null && displayVal == null )
        {
            valueChanged = false;
        }
        else if( controlValue != null && controlValue.equals( displayVal ) )
        {
            valueChanged = false;
        }

        if( valueChanged )
        {
            ChangeEvent event = new ChangeEvent( this );
            // Listeners are notified newest first.
            for( int n = fNCellListeners - 1; n >= 0; n-- )
            {
                fCellListeners[n].editingStopped( event );
            }
        }
    }

    /**
     * When editing of a cell is requested, returns the component used for
     * table cell editing.  This implementation sets the given value on
     * the table cell.
     *
     * @param      table            the <code>JTable</code> that is asking the
     *                              editor to edit
     * @param      value            the value of the cell to be edited; it is
     *                              up to the specific editor to interpret
     *                              and draw the value.  For example, if value
     *                              is the string "true", it could be rendered
     *                              as a string or it could be rendered as a
     *                              check box that is checked.
     * @param      isSelected       true if the cell is to be rendered with
     *                              highlighting
     * @param      row              the row of the cell being edited
     * @param      column           the column of the cell being edited
     * @return     the component for this editor
     */

    public Component getTableCellEditorComponent( JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int row,
                                                  int column )
    {
        // The editor and the renderer both write the value into the table model and return this
        // same panel.
        table.setValueAt( value, row, column );
        return this;
    }

    /**
    * Removes a listener from the list that is notified each time an
    * edit is completed
    *
    * @param    listener      the <code>CellEdit</code> type class to
    *                         be removed from listening to edit responses
    */
    public void removeCellEditorListener( CellEditorListener listener )
    {
        int i;
        // Searches from the newest entry, so only the most recently added matching listener is
        // removed. Nothing happens if none matches. listener must not be null, since equals() is
        // called on it.
        for( i = fNCellListeners - 1; i >= 0 && !listener.equals( fCellListeners[i] ); i-- )
            ;
        if( i >= 0 )
        {
            if( i < fNCellListeners - 1 )
            {
                // Closes the gap by shifting the later entries down one slot.
                System.arraycopy( fCellListeners, i + 1,
                                  fCellListeners, i,
                                  fNCellListeners - i - 1 );
            }
            fNCellListeners--;
        }
    }

    /**
    * Adds a listener to the list of objects that are notified each time an
    * edit is completed
    *
    * @param    listener      the <code>CellEdit</code> type class
    *	                        listening to edit responses
    */
    public void addCellEditorListener( CellEditorListener listener )
    {
        ensureCapacity( fNCellListeners + 1 );
        fCellListeners[fNCellListeners++] = listener;
    }

    public void clearCellEditorListeners()
    {
        fCellListeners = new CellEditorListener[0];
        fNCellListeners = 0;
    }

    protected void ensureCapacity( int length )
    {
        if( length >= fCellListeners.length )
        {
            // Grows to 1 + length + length/2 whenever length reaches the current size. Starting
            // from empty, the first add makes 2 slots, the second makes 4, and the third fits
            // without growing.
            CellEditorListener newl[] = new CellEditorListener[1 + length + length / 2];
            System.arraycopy( fCellListeners, 0, newl, 0, fNCellListeners );
            fCellListeners = newl;
        }
    }

    /**
    * Tells the editor to cancel editing.
    */
    public void cancelCellEditing()
    {
        propertyEditCanceled();
    }

    /**
    * Tells the editor to stop editing and apply the settings, if possible.
    * 
    * @return     always true, editing is allowed to stop
    */
    public boolean stopCellEditing()
    {
        // Always returns true, so the table can always end editing.
        propertyEditStopped();
        return true;
    }

    /**
    * If true, the cell will be selected as soon as this editor is invoked
    */

    public boolean shouldSelectCell( EventObject value )
    {
        return true;
    }

     /**
    * If true then you are allowed to edit the contents of the editor cell
    */

    public boolean isCellEditable( EventObject value )
    {
        return true;
    }

     /**
    *  get the <code>Object</code> that is the value of this control.
    *
    *  @return    the <code>Object</code> value (String, Integer, etc.)
    */

    public Object getCellEditorValue()
    {
        return getValue();
    }

    /**
     * Returns the component used for rendering a table cell, after
     * setting the given value on the table cell.
     *
     * @param      table            the <code>JTable</code> that is asking the
     *                              renderer to draw
     * @param      value            the value of the cell to be rendered
     * @param      isSelected       true if the cell is to be rendered with
     *                              highlighting
     * @param      row              the row of the cell being rendered
     * @param      column           the column of the cell being rendered
     * @return     the component for this renderer
     */

    public Component getTableCellRendererComponent( JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row, int column )
    {
        // The renderer writes the value into the table model and returns this panel, the same
        // component used for editing.
        table.setValueAt( value, row, column );
        return this;
    }

    protected FocusAdapter focus =
        new FocusAdapter()
        {
                public void focusLost( FocusEvent e )
                {
                    propertyEditStopped();
                }
        };

    protected KeyAdapter enterKey =
        new KeyAdapter()
        {
                public void keyPressed( KeyEvent e )
                {
                    //When they hit enter, save any pending changes.
                    //Don't let the enter be re-used and get passed
                    //up to other components or key listeners.
                    //Let the text area process enter normally
                    //because it needs multi-line entry capability.
                    if( e.getKeyCode() == KeyEvent.VK_ENTER &&
                        !(fEditor instanceof JTextArea) )
                    {
                        propertyEditStopped();
                        e.consume();
                    }
                }
        };

    protected MouseAdapter mouse =
        new MouseAdapter()
        {
                public void mouseClicked( MouseEvent e )
                {
                    propertyEditStopped();
                }
        };

    protected ActionListener action =
        new ActionListener()
        {
                public void actionPerformed( ActionEvent event )
                {
                    propertyEditStopped();
                }
        };

    public void vetoableChange( PropertyChangeEvent event )
    {
        if( event != null )
        {
            // Shows the proposed value in a message dialog. No PropertyVetoException is ever
            // thrown, so no change is vetoed.
            JOptionPane.showMessageDialog( fEditor, event.getNewValue() );
        }
    }

    /**
     * Updates the control with the new value of the changed property.
     */
    public void propertyChange( PropertyChangeEvent event )
    {
        if( event == null )
        {
            return;
        }
        setValue( event.getNewValue() );
        if( fTableModel != null )
        {
            fTableModel.fireTableCellUpdated( fTree.getRowForPath( fPath ), 0 );
        }
    }

    public void applyChanges( Object[] selected )
    {
        Object oldVal = getValue();
        Object newVal = getDisplayedValue();
        // Nothing is applied while the control shows the mixed marker, either directly or as the
        // first entry of a String[] value.
        if( newVal != null && (newVal.equals( MIXED_VALUES ) ||
            (newVal instanceof String[] &&
             ((String[])newVal).length > 0 &&
             ((String[])newVal)[0].equals( MIXED_VALUES ))) )
        {
            return;
        }

        final Object[] finalBeans = selected;
        // Untyped properties, including the case where there is no descriptor (getPropertyType
        // returns Object.class), are set through MATLAB at once on the calling thread. The return
        // skips the idle-time bean path.
        if( selected != null &&
            ( getPropertyType() == MLArrayRef.class || getPropertyType() == Object.class ))
        {
            for( Object selectedObj : selected )
            {
                //untyped properties are set through MATLAB
                if( fProperty != null )
                {
                    MLPropertyTypeConverter.setProperty( selectedObj, oldVal, newVal, fProperty );
                }
                else
                {
                    MLPropertyTypeConverter.setProperty( selectedObj, oldVal, newVal, fPropertyName );
                }
            }
            return;
        }

        // The value is applied whenever oldVal and newVal are not the same reference. For example,
        // two equal but distinct strings still cause a set.
        if( (oldVal != null && !oldVal.equals( newVal )) || oldVal != newVal )
        {
            // Bean setters run when MATLAB is idle. newVal and the selected array are captured as
            // they are now; the array itself is not copied.
            Matlab.whenMatlabIdle( new Runnable()
            {
                public void run()
                {
                    setPropertyOnMATLABThread( finalBeans, newVal );
                }
            } );
        }
    }

    protected void setPropertyOnMATLABThread( Object[] selected, Object value )
    {
        try
        {
            // A null or empty selection sets nothing.
            if( selected != null && selected.length > 0 )
            {
                for( Object selectedObj : selected )
                {
                    BeanManager.setPropertyValue( selectedObj, fProperty, value );
                }
            }
        }
        catch( Exception ex )
        {
            showBeanException( ex );
        }
    }

    /**
     * Report Exceptions that occur while setting a property on a bean.
     */

    protected void showBeanException( Exception ex )
    {
        Throwable inner = ex.getCause();
        // A RuntimeException cause, such as one wrapped by reflection, is reported instead of its
        // wrapper. fProperty must not be null here.
        if( inner instanceof RuntimeException ) 
        {
            ErrorHandler.showJavaException( "BeanManager.setPropertyValue (\"" + fProperty.getName() + "\")",   
                                            (Exception)inner );
        }
        else 
        {
            ErrorHandler.showJavaException( "BeanManager.setPropertyValue (\"" + fProperty.getName() + "\")",   
                                            ex );
        }
    }

    public void addPropertyControlListeners( Object[] selected )
    {
        for( Object sel : selected )
        {
            // Listeners are registered for each selected object under the current property name.
            addPropertyChangeListener( getPropertyName(), sel );
            addVetoableChangeListener( sel );
        }
    }

    /**
     * Removes the property change listeners that this control added
     * to UDD objects.
     */
    public void clearPropertyControlListeners()
    {
        clearPropertyChangeListeners();
    }


    /**
     * Adds a change listener to the handle graphics object
     *
     * @param    obj           the <code>Object</code> whose property
     *			               is to be changing
     * @param    propName      the <code>String</code> type description
     *				           of the property which changed
     */

    public void addPropertyChangeListener( String propName, Object obj )
    {
        Class[] inputTypes = new Class[]
                                  {
                                  String.class,
                                  PropertyChangeListener.class
                                  };

        Object[] arguments = null;
        // The per-property overload addPropertyChangeListener(String, listener) is preferred. The
        // single-argument form registers for every property of the object.
        Method method = BeanManager.getMethod( obj,
                                               "addPropertyChangeListener",
                                               inputTypes );

        if( method == null )
        {
            inputTypes = new Class[]{ PropertyChangeListener.class };
            method = BeanManager.getMethod( obj,
                                            "addPropertyChangeListener",
                                            inputTypes );
            arguments = new Object[1];
            arguments[0] = this;
        }
        else
        {
            arguments = new Object[2];
            arguments[0] = propName;
            arguments[1] = this;
        }

        if( method != null )
        {
            try
            {
                method.invoke( obj, arguments );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // Without a listener method, a null object is skipped.
            if( obj == null )
            {
                return;
            }

            //This case will trip for MATLAB objects, use UDD wrappers
            UDDObject uddObj = (UDDObject)obj;
            // A UDD object without this property gets no listener.
            if( uddObj.findProperty( propName ) == null )
            {
                return;
            }

            UDDPropertyChangeListener uddPCListener = new UDDPropertyChangeListener( uddObj, propName );
            uddPCListener.setPropertyControl( this );
            uddPCListener.add();
            // Only UDD wrappers are tracked here. Listeners added through reflection are not
            // removed by clearPropertyChangeListeners.
            uddLsnrs.add( uddPCListener );
        }
    }


    protected void enablePropertyChangeListeners( final boolean val )
    {
        // Listener flags are changed on the MATLAB thread, immediately if already on it, otherwise
        // when MATLAB is idle. Access is synchronized on the vector in both paths.
        if( NativeMatlab.nativeIsMatlabThread() )
        {
            synchronized( uddLsnrs )
            {
                for( UDDPropertyChangeListener uddLsnr : uddLsnrs )
                {
                    uddLsnr.setEnabled( val );
                }
            }
        }
        else
        {
            Matlab.whenMatlabIdle( new Runnable()
            {
                public void run()
                {
                    synchronized( uddLsnrs )
                    {
                        for( Iterator ii = uddLsnrs.iterator(); ii.hasNext(); )
                        {
                            UDDPropertyChangeListener uddLsnr = (UDDPropertyChangeListener)ii.next();
                            uddLsnr.setEnabled( val );
                        }
                    }
                }
            } );
        }
    }


    private final Vector<UDDPropertyChangeListener> uddLsnrs = new Vector<UDDPropertyChangeListener>();

    /**
     * Removes all UDD property change listeners that were registered by
     * this control and forgets them.
     */
    public void clearPropertyChangeListeners()
    {
        for( UDDPropertyChangeListener uddLsnr : uddLsnrs )
        {
            uddLsnr.remove();
        }
        uddLsnrs.clear();
    }


    /**
     * Adds a vetoable change listener to the handle graphics object if
     * the method exists.
     */
    public void addVetoableChangeListener( Object obj )
    {
        Class[] inputTypes = new Class[]
                                  {
                                  String.class,
                                  VetoableChangeListener.class
                                  };

        // Only the per-property overload is tried; there is no single-argument fallback as there
        // is for change listeners.
        Object[] arguments = new Object[2];
        arguments[0] = getPropertyName();
        arguments[1] = this;

        Method method = BeanManager.getMethod( obj,
                                               "addVetoableChangeListener",
                                               inputTypes );
        if( method != null )
        {
            try
            {
                method.invoke( obj, arguments );
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Removes from an input object all vetoable change listeners it reports.
     * 
     * @param selected  The object with listeners registered for changes.
     */
    public void clearVetoableChangeListeners( Object selected )
    {
        Object[] listeners = null;
        Method method = BeanManager.getMethod( selected,
                                               "getVetoableChangeListeners",
                                               null );
        if( method != null )
        {
            try
            {
                listeners = (Object[])method.invoke( selected );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        // Every vetoable listener the object reports is removed, including ones this control did
        // not add.
        if(listeners != null)
         {
            method = BeanManager.getMethod( selected,
                                            "removeVetoableChangeListener", 
                                            new Class[]{ VetoableChangeListener.class } );
            try
            {
                for(Object listener : listeners)
                {
                    method.invoke( selected, listener );
                }
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }


    //Adds the support for ending an edit (focus loss, enter key, mouse click, action)
    public abstract void addEditStoppedSupport();
    
    public static class UDDPropertyChangeListener
        implements PropertyChangeListener
    {
        PropertyControl fpc = null;
        UDDObject fbean = null;
        Object fVal = null;
        boolean fEnabled = true;
        String fPropName;

        public UDDPropertyChangeListener( UDDObject bean, String propName )
        {
            fbean = bean;
            fPropName = propName;
        }

        public void propertyChange( PropertyChangeEvent event )
        {
            // While disabled, events are dropped without reading the property.
            if( !fEnabled )
            {
                return;
            }
            // The current value is re-read from the object instead of taken from the event, using
            // the same read rules as initialize.
            PropertyDescriptor property = BeanManager.getProperty( fbean, fPropName );
            if( property == null )
            {
                if ( MLPropertyTypeConverter.isSupportedProperty(
                        fPropName.toLowerCase(),
                        fbean.getClass().getName() ) )
                {
                    // fpc must be set through setPropertyControl before add(), because events
                    // dereference it.
                    if( fpc.getIgnoreGet() )
                    {
                        fVal = fpc.getIgnoreControlValue();
                    }
                    else
                    {
                        fVal = MLPropertyTypeConverter.getProperty( fbean, fPropName );
                    }
                    if( fVal instanceof MLArrayRef )
                    {
                        fVal = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)fVal, fPropName, fbean.getClass().getName() );
                    }
                } 
                else
                {
                    return;
                }
            }
            else
            {
                if( fpc.getIgnoreGet() )
                {
                    fVal = fpc.getIgnoreControlValue();
                }
                else
                {
                    fVal = (property.getPropertyType() == MLArrayRef.class || property.getPropertyType() == Object.class ) ?
                            MLPropertyTypeConverter.getProperty( fbean, property ) :
                            BeanManager.getPropertyValue( fbean, property );
                }
                if( fVal instanceof MLArrayRef )
                {
                    fVal = MLPropertyTypeConverter.parseMLArrayRef( (MLArrayRef)fVal, property, fbean.getClass().getName() );
                }
            }

            // setValue is posted as a QueueEvent rather than called on the notifying thread. fVal
            // is a field read at dispatch time, so a later event can replace it before an earlier
            // one dispatches.
            QueueEvent.postQueueEvent( new QueueEvent()
            {
                public void dispatch()
                {
                    fpc.setValue( fVal );
                }
            } );
        }

        void remove()
        {
            fbean.removeObjectPropertyChangeListener( fPropName, this );
        }

        void add()
        {
            fbean.addObjectPropertyChangeListener( fPropName, this );
        }

        void setEnabled( boolean val )
        {
            fEnabled = val;
        }

        boolean getEnabled()
        {
            return fEnabled;
        }

        public void setPropertyControl( PropertyControl control )
        {
            fpc = control;
        }
    }
}
