/*
 * Shows a string property as a named read-only label. The label itself is the component handed to
 * the layout, getValue reads its text, setValue replaces that text, and there is no edit to
 * commit.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJLabel;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Implementation for a read-only string property value wrapper.
 */
public class ReadOnlyStringValueWrapper implements PropertyValueWrapper
{
    private MJLabel fLabelField;

    public ReadOnlyStringValueWrapper( final String value,
                                       final String componentName )
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        fLabelField = new MJLabel( value );
        fLabelField.setName( componentName );
    }

    public void setValue( final Object pNewValue )
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        // Callers must pass a String; with assertions disabled, a non-String instead fails with a
        // ClassCastException on the cast below.
        assert pNewValue instanceof String : "ReadOnlyStringValueWrapper can only handle strings.";
        
        final String newValue = (String)pNewValue;
        fLabelField.setText(  newValue );
    }

    public Object getValue()
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        // Surrounding whitespace is dropped, so text set as "  abc " reads back as "abc".
        return fLabelField.getText().trim();
    }
        
    public boolean isRowGrowable()
    {
        // A single label never takes extra vertical space.
        return false;
    }

    public JComponent getJComponent()
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        return fLabelField;
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.PropertyValueWrapper#commitEdit()
     */
    public void commitEdit()
    {
        //Nothing to do
    }

    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.PropertyValueWrapper#setFocus()
     */
    public void setFocus()
    {
        // Unlike PropertyValueWrapperImpl, this uses requestFocus, which does not report whether
        // focus was granted.
        fLabelField.requestFocus();
    }
}
