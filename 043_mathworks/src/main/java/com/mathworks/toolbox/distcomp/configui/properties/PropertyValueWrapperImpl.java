/*
 * Lays out a PropertyValue's component in a one-cell JGoodies form panel, and passes value,
 * growth, focus and edit-commit calls on to that PropertyValue. The constructor puts the initial
 * value into the wrapped PropertyValue and then builds the panel. The panel's column and row
 * sizing come from the PropertyValue's growth flags. getJComponent returns that panel rather than
 * the inner component, while setFocus works on the inner component. Construction and value access
 * assert that they run on the AWT event dispatch thread.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PropertyValueWrapperImpl implements PropertyValueWrapper
{
    private final PropertyValue fPropertyValue;
    private final JPanel fPanel;

    public PropertyValueWrapperImpl( final PropertyValue pTypeWithJComponent,
                                     final Object value )
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        fPropertyValue = pTypeWithJComponent;
        // The value is set before the panel is built, so the inner component already holds it when
        // it is placed in the panel.
        fPropertyValue.setValue( value );
        fPanel = buildPanel();
    }

    public Object getValue()
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        return fPropertyValue.getValue();
    }

    public void setValue( final Object value )
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        fPropertyValue.setValue( value );
    }
        
    public boolean isRowGrowable()
    {
        return fPropertyValue.isRowGrowable();
    }

    public JComponent getJComponent()
    {
        assert SwingUtilities.isEventDispatchThread() : "Method should only be called on the AWT thread.";
        
        return fPanel;
    }
    
    /*
     * @see com.mathworks.toolbox.distcomp.configui.properties.PropertyValueWrapper#commitEdit()
     */
    public void commitEdit()
    {
        // Only PropertyValues that also implement EditModePropertyValue have an edit to end; for
        // any other PropertyValue this call does nothing.
        if ( fPropertyValue instanceof EditModePropertyValue )
        {
            ((EditModePropertyValue)fPropertyValue).commitEdit();
        }
    }
    
    /**
     * Builds the panel that lays out the wrapped component.
     */
    private JPanel buildPanel()
    {
        // Set the column specification
        final String colSpec;
        if ( fPropertyValue.isColGrowable() )
        {
            // A growable column starts at 100 dialog units and takes any extra width; a fixed
            // column uses the larger of 40 dialog units and the component's preferred width.
            colSpec = " fill:100dlu:grow ";
        }
        else
        {
            colSpec = " fill:max(40dlu;default) ";
        }

        // Set the row specification
        final String rowSpec;
        if ( fPropertyValue.isRowGrowable() )
        {
            // A growable row takes the remaining height; otherwise the row keeps the component's
            // preferred height.
            rowSpec = " fill:default:grow ";
        }
        else
        {
            rowSpec = " fill:default ";
        }

        final FormLayout layout = new FormLayout( colSpec, rowSpec );
        final PanelBuilder builder = new PanelBuilder( layout );
        
        final CellConstraints constraints = new CellConstraints();

        builder.add( fPropertyValue.getJComponent(), constraints.xy( 1, 1 ) );

        return builder.getPanel(); 
    }

    public void setFocus()
    {
        // requestFocusInWindow returns false when the request is sure to fail; that result is only
        // logged, not raised.
        if ( !fPropertyValue.getJComponent().requestFocusInWindow() )
        {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Call to requestFocusInWindow returned false." );
        }
    }
}
