package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.plotbrowser.MLPropertyTypeConverter;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.util.CategoricalVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyDescriptor;

import javax.swing.event.CellEditorListener;

/**
 * A property control that manages data source properties (XDataSource, YDataSource,
 * etc.).  The control has a combo box containing an "Auto" option and user-specific
 * options for associating the property with a base workspace variable.
 */
public class DataSourceControl extends PropertyControl{

    // String constants to display and use as values for 'Manual' and
    // 'Auto' in the UI.
    protected static String STR_NO_VALUE = null;
    /**
     * STR_AUTO is both the label shown in the combo and the value compared against, so a source
     * equal to it is never stored as a manual data source.
     */
    protected static final String STR_AUTO = PropertyEditorResources.
            getBundle().getString("value.auto");
    protected static final String STR_MANUAL = PropertyEditorResources.
            getBundle().getString("value.manual");

    // Constants to store the state associated with the value in the combo box.
    protected static final int NUM_NO_VALUE = -1;
    /**
     * These states follow the combo selection. NUM_NO_VALUE means no selection has been seen yet,
     * and applyChanges then leaves the mode property untouched.
     */
    protected static final int NUM_MANUAL = 0;
    protected static final int NUM_AUTO = 1;

    /**
     * This class is the combo that this control manages.
     */
    protected DataSourceCombo fCombo;

    /**
     * This flag is set to true when the control has a mode property associated with it.
     */
    protected boolean fIsAuto;

    /**
     * fModeValue is set by watching the ComboBox itemStateChange events.
     * It stores the numeric value of the combo state, which coresponds to
     * setprops like XDataMode.  IT can be NO_VALUE, MANUAL or AUTO.
     */
    protected int fModeValue = NUM_NO_VALUE;

    //--------------------------------------------------------------------------------------------
    /**
     * A public contructor for this control. This constructor sets up the combo box
     * model and interaction.
     *
     * @param propertyName The name of the property that this control manages.
     * @param editor The cell editor that contains the control.
     * @param isAuto States whether this is a data mode field (Auto/Manual) and provides
     * itemStateHandling to watch for changes.
     * @param parentName The name prefix used to name the combo box.
     */
    public DataSourceControl(String propertyName, CellEditorListener editor, boolean isAuto, String parentName) {
        super(propertyName, editor);
        constructorHelper(isAuto);
        // The name can only be set here, after constructorHelper has created fCombo.
        fCombo.setName(parentName + "." + propertyName);
    }

    /**
     * Runs after the superclass constructor. fCombo must exist before it can be passed to
     * setCustomEditor and before the listener can be attached.
     */
    private void constructorHelper(boolean isAuto) {
        // Record whether or not auto/mannual is possible for the given property.
        fIsAuto = isAuto;

        fCombo = new DataSourceCombo(isAuto);
        
        setCustomEditor(fCombo);
        fCombo.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.datasource"));
        // Every selection, including ones made from code, updates fModeValue. Null, empty or the
        // Auto label mean Auto; anything else means Manual. Deselection events are ignored.
        fCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                String selectedVal = (String)e.getItem();
                int stateChange = e.getStateChange();

                // User selected a new value for the combo box. Update the state of
                // the mode property.
                if (stateChange == ItemEvent.SELECTED) {
                    if (selectedVal == null || selectedVal.equals("") ||
                            selectedVal.equals(STR_AUTO)) {
                        fModeValue = NUM_AUTO;
                    }
                    else {
                        fModeValue = NUM_MANUAL;
                    }
                }
            }
        });
    }
    //--------------------------------------------------------------------------------------------
    protected String fModePropertyName = null;
    protected PropertyDescriptor fModeProperty;

    //--------------------------------------------------------------------------------------------
    /**
     * This method registers the Auto/Manual mode with this control that will
     * be used determine what value is set on the graphics object.
     *
     * @param modeProperty The property which contains the mode information.
     */
    public void setModePropertyName(String modeProperty) {
        fModePropertyName = modeProperty;
    }

    public String getModePropertyname() {
        return fModePropertyName;
    }

    //--------------------------------------------------------------------------------------------
    /**
     * This method returns the name associated with this control. This name is
     * a String, not readable by users.
     *
     * @return A String identifying the control.
     */
    public String getName() {
        // fCombo is assigned only after the superclass constructor returns, so this returns null
        // if called before then.
        if(fCombo!=null){
            return fCombo.getName() + "." +this.getClass().getSimpleName();
        }else{
            return null;
        }
    }

    //--------------------------------------------------------------------------------------------
    /**
     * Return the tooltip text from the combo interface
     */
    public String getToolTipText() {
        return fCombo.getToolTipText();
    }

    //--------------------------------------------------------------------------------------------
    /**
     * Set a tooltip text associated with this control to the value provided in the method's
     * argument. The tooltip is set by simply passing the tooltip string to the setToolTipText
     * method of the combo.
     *
     * @param tooltipText The tip
     */
    public void setToolTipText(String tooltipText) {
        fCombo.setToolTipText(tooltipText);
    }
    //--------------------------------------------------------------------------------------------

    /**
     * Adds listeners needed to call the inherited propertyEditStopped method.
     * These listeners should watch for an edit in the custom control and then
     * call the inherited method to pass information on to the top cell editor.
     */
    public void addEditStoppedSupport() {
        // Applies the same Auto/Manual rule as the item listener, so fModeValue is current before
        // propertyEditStopped passes the edit on.
        fCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String selectedVal = (String)fCombo.getSelectedItem();
                if (selectedVal == null || selectedVal.equals("") ||
                        selectedVal.equals(STR_AUTO)) {
                    fModeValue = NUM_AUTO;
                }
                else {
                    fModeValue = NUM_MANUAL;
                }
                propertyEditStopped();
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * This method sets the mode to Auto/Manual based on the the edited value notes in the combo box
     *
     */
    public void applyChanges(final Object[] beans) {

        // Turn off listeners to avoid extraneous callbacks for messaging changes.
        enablePropertyChangeListeners(false);

        // The displayed value is written back while listeners are off, so the change does not come
        // back into this control as a new edit.
        super.applyChanges(beans);
        setValue(getDisplayedValue());
        
        // Restore listeners.
        enablePropertyChangeListeners(true);

        // Re-acquire the mode property because it is part of the graphics object
        // data and the object may have changed via Undo.
        if(fIsAuto){
            // The descriptor is read from the first bean only and then used for every bean. beans
            // must therefore hold at least one element when fIsAuto is true.
            fModeProperty = BeanManager.getProperty(beans[0], fModePropertyName);
        }

        // Set the mode property to the appropriate state.
        if((fIsAuto) && (fModeValue != NUM_NO_VALUE) && (fModeProperty != null)) {
        
            // When Matlab is idle, set the mode property of every bean with the
            // property change listeners turned off.
            try {
                final Object finalBeans[] = beans;
                // fModeValue is read when the runnable is queued, so the mode written matches the
                // value just applied. fModeProperty is read when the runnable runs.
                final int finalModeValue = fModeValue;
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        enablePropertyChangeListeners(false);
                        for(Object bean : finalBeans) {
                            String setVal = finalModeValue == NUM_AUTO ? STR_AUTO : STR_MANUAL;

                            // get mode property's type.
                            if(fModeProperty.getPropertyType() == MLArrayRef.class ||
                                    fModeProperty.getPropertyType() == Object.class) {
                                // Properties typed as MLArrayRef or Object are set through the
                                // converter, which is given the property's current value.
                                MLPropertyTypeConverter.setProperty(bean,
                                        MLPropertyTypeConverter.getProperty(bean, fModeProperty),
                                        setVal, fModeProperty);
                            }
                            else if(fModeProperty.getPropertyType() == CategoricalVariable.class) {
                                // Categorical modes need the enum value whose label is Auto or
                                // Manual, not the label string itself.
                                CategoricalVariable iEnum = (CategoricalVariable) BeanManager.getPropertyValue(bean, fModeProperty);
                                Object modeVal = iEnum.findValueByLabel(setVal);

                                BeanManager.setPropertyValue(bean, fModeProperty, modeVal);
                            }
                            else {
                                // Any other property type takes the label string as is.
                                BeanManager.setPropertyValue(bean, fModeProperty, setVal);
                            }
                        }
                        // Restore listeners.
                        enablePropertyChangeListeners(true);
                    }
                });
            }
            catch(Exception ex) {
                // Unpack the exception to pass the original message to the dialog box instead
                // of the generic exception. Report a RuntimeException cause to the user and
                // the Exception itself otherwise.
                Throwable e = ex.getCause();
                if(e instanceof RuntimeException)
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", (Exception)e);
                else
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", ex);
            }
        }
    }

    //-----------------------------------------------------------------------------------
    /**
     * This method sets the object value.
     *
     * @param value
     *  The new value
     */
    public void setDisplayedValue(Object value) {

        // We will not need the combo's Action Listener to fire Action Events in
        // order to set the auto/manual flag in this method on combo box events.
        fCombo.willFireActionEvents = false;

        // MIXED_VALUES is matched by identity and shown unchanged, and fModeValue is left as it
        // was.
        if (value == MIXED_VALUES) fCombo.setSelectedItem(MIXED_VALUES);
        else {

            String strValue;
            // strValue may be null. With fIsAuto false it falls through to the manual branch and
            // null is selected.
            if (value instanceof String) strValue = (String)value;
            else                         strValue = valueToString(value);
            // Display "Auto" for an empty value.
            // Do not change the underlying value that is represented by the display.
            if(fIsAuto && (strValue == null || strValue.length() == 0)) {
                fCombo.setSelectedItem(STR_AUTO);   
                fModeValue = NUM_AUTO;             
            }            
            else if(fIsAuto && strValue.equals(STR_AUTO)) {
                fCombo.setSelectedItem(STR_AUTO);
                fModeValue = NUM_AUTO;
            }
            // Any other value is a manual data source.
            else{
                // setSelectedItem also fires the item listener, and the assignment below overrides
                // what it set. For example, an empty string with fIsAuto false is set to Auto by
                // the listener, then ends as Manual.
                fCombo.setSelectedItem(strValue);
                fModeValue = NUM_MANUAL;
            }
        }
        fCombo.willFireActionEvents = true;
    }

    //------------------------------------------------------------------------------------
    /**
     * This method obtains the displayed value from the combo box.
     */
    public Object getDisplayedValue() {

        // No initialization or unknown values => return empty string
        String value = (String)fCombo.getSelectedItem();
        // Both no selection and the Auto label become the empty string, which setDisplayedValue
        // shows as Auto again.
        if(value == null || value.equals(STR_AUTO)) {
            return "";            
        }
        // Return value of "" for auto mode.
        else if(fIsAuto && fModeValue == NUM_AUTO) return "";
        // A non-auto value means that the mode field in notes should be set to manual.
        else return value;
    }
}
