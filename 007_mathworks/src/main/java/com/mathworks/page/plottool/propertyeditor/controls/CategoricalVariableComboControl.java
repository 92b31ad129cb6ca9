package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;
import com.mathworks.util.CategoricalVariable;
import com.mathworks.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * <code>CategoricalVariableComboControl</code> specializes a combo type
 * control for CategoricalVariable objects.
 * 
 */
public class CategoricalVariableComboControl extends ComboControl{
    /**
     * Categories in this set are left out of the combo list. The set is read on every model reset,
     * so changes apply at the next reset.
     */
    public Set<String> restrictedCategories = new HashSet<String>();     
    /**
     * Constructs a combo box control with the specified name, listener, and label.
     *
     * @param theName the name for this control.
     * @param listener the edit stopped listener.
     * @param labelName the descriptive label displayed next to this control.
     */
    public CategoricalVariableComboControl(String theName, CellEditorListener listener, String labelName) {
        super(theName, listener, labelName);
    }

    public void setPrototypeDisplayValue(Object obj)
    {
        fCombo.setPrototypeDisplayValue(obj);
    }

    /**
     * @see com.mathworks.page.plottool.propertyeditor.controls.ComboControl#postInitializeUsingPropContent(java.lang.Object)
     */
    @Override
    protected void postInitializeUsingPropContent(Object propContents) {
        // The thread check applies only when MATLAB is available.
        if (Matlab.isMatlabAvailable()) {
            assert SwingUtilities.isEventDispatchThread();
        }
        String longest;
        CategoricalVariable<?> contents;
        
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        // For an array, only the first element supplies the categories.
        if (propContents instanceof Object[] && ((Object[])propContents).length >= 1)
        {
            Object[] contentsArrary = (Object[])propContents;
            assert(contentsArrary[0] instanceof CategoricalVariable);
            contents = (CategoricalVariable<?>)contentsArrary[0];
        }
        else
        {
            assert (propContents instanceof CategoricalVariable);
            contents = (CategoricalVariable<?>)propContents;
        }
        
        longest = resetComboModel(contents);
        // Null means there are no categories, and the prototype is left as it was.
        if (longest != null)
            setPrototypeDisplayValue(longest);
        
        PropertyPanel.protectSizeFromGridBag(this);
        revalidate();
    }
    
    public void setDisplayedValue(Object value){
        
        // If the value is a CategoricalVariable, reset the model to pick up the current values.
        if(value instanceof CategoricalVariable){
            resetComboModel((CategoricalVariable<?>)value);
            
        }else if(value.equals(PropertyControl.MIXED_VALUES)){
            fCombo.setMixedValue(true);
        }
        
        super.setDisplayedValue(value);
    }
    
    // Resets the items in the combo box model based on the current 
    // values of the CategoricalVariable. The model is repopulated with
    // the localized labels whose categories are not restricted; if the
    // CategoricalVariable's current value is hidden, its label is added too.
    // This method also returns the longest localized label in order to size
    // the combo appropriately. If there are no categories, the model is left
    // unchanged and null is returned.
    private String resetComboModel(CategoricalVariable<?> propContents){
        String longest = null;
        Map<?, String> values = propContents.getLocalizedCategories();
        if (values.isEmpty())
             return longest;
        
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (String value: values.values())
        {
            // The longest label is taken over all labels, restricted ones included, so the width
            // does not depend on which categories are hidden. On ties the first one wins.
            if (longest == null || longest.length() < value.length())
                longest = value;
            // Each label is mapped back to its value and then to its category name to test the
            // restriction.
            if(!restrictedCategories.contains(propContents.
                    getCategories().get(propContents.findValueByLocalizedLabel(value))) ) {                
                model.addElement((String) value);
            }
        }

        // If item's label is hidden, add it. 
        if(propContents.isValueHidden()){
            model.addElement(propContents.getLabel());
        }
        
        fCombo.setModel(model);
        
        return longest;
    }
    
    /** Produces the localized label for the given value.
     * Subclass' can override to change the mapping
     */
    public String valueToString(Object value)
    {
        return ((CategoricalVariable<?>) value).getLocalizedLabel().toString();
    }
    
    /** Produces CategoricalVariable from given string 
     *  so it can be set as value 
     */
    public Object stringToValue(String value)
    {
        CategoricalVariable<?> curValue = null;
        
        // A new CategoricalVariable is built from the current property value, and the chosen value
        // is set on that object.
        if (getValue() instanceof Object[])
        {
            Object[] oVersioniana = (Object[])getValue();
            assert (oVersioniana.length > 0 && oVersioniana[0] instanceof CategoricalVariable);
            
            curValue = new CategoricalVariable<Object>((CategoricalVariable<?>)oVersioniana[0]);
        }
        else if (getValue() instanceof CategoricalVariable)
        {
            curValue =  new CategoricalVariable<Object>((CategoricalVariable<?>)getValue());
        }
        else 
        {
            Log.log("invalid CategoricalVariable");
        }
        assert(curValue != null);
        
        // The string must be one of the localized labels; an unknown label fails the assertion.
        Object valueObj = curValue.findValueByLocalizedLabel(value);
        assert(valueObj != null);
        curValue.setValue(valueObj);
        
        return curValue;
    }
}
