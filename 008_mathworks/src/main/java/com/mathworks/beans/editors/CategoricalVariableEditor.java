package com.mathworks.beans.editors;

import com.mathworks.util.CategoricalVariable;

import java.beans.PropertyEditorSupport;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Property editor for CategoricalVariable values, edited by their labels.
 */

public final class CategoricalVariableEditor extends PropertyEditorSupport {

    public CategoricalVariableEditor() {
        super();
    }

    //
    // OVERRIDES OF PROPERTYEDITORSUPPORT METHODS
    //

    /**
     * @return the value of the property.
     * */
    @Override
    public String getAsText() {
        final Object value = getValue();
        if (value == null)
            return "";
        return ((CategoricalVariable) value).getLabel();
    }

    /** Sets the property value by parsing a given String. */
    @Override
    public void setAsText(String label) {
        final Object value = getValue();
        // With no current value there is no category map to search, so the text is ignored.
        if (value == null)
            return;
        Object key = null;
        // Find the key that belongs to this label
        CategoricalVariable var =  (CategoricalVariable) value;
        // The first entry whose label matches wins. With duplicate labels, the key depends on the
        // map's iteration order.
        for (Map.Entry e : (Set<Map.Entry>) (Set) var.getCategories().entrySet()) {
            if(((String) e.getValue()).equals(label)) {
                key = e.getKey();
                break;
            }
        }
        // With assertions disabled, an unknown label goes on with a null key.
        assert (key != null) : "Label is not in the set of valid category labels: " + label;
        // A new instance is built from var, not changed in place, and then passed to setValue.
        final CategoricalVariable newVal = new CategoricalVariable(var);
        newVal.setValue(key);
        setValue(newVal);
    }

    /**
     * @return Array of Strings that is the set of possible values.
     * */
    @Override
    public String[] getTags() {
        final CategoricalVariable value = (CategoricalVariable) getValue();
        // No value means no fixed tag list.
        if (value == null)
            return null;
        final Collection<String> labelSet = value.getCategories().values();
        return labelSet.toArray(new String[labelSet.size()]);
    }

}
