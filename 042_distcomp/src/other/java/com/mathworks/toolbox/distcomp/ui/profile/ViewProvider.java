/*
 * Builds Swing components for a list of profile properties and returns them keyed by property, in
 * the list's order. A view is either display-only for every property, or an editor wherever the
 * property allows one. Both public entry points feed the same loop, which drops hidden properties
 * and, for each remaining property, picks either a read-only panel or a widget chosen by the
 * property's constraint type. Read-only panels copy the property's display string into a label or
 * text area. They also subscribe to the property, so later changes are pushed into that component
 * on the event dispatch thread. The class holds no mutable state, and each call creates fresh
 * components and listeners.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.toolbox.distcomp.ui.widget.BooleanView;
import com.mathworks.toolbox.distcomp.ui.widget.CallbackView;
import com.mathworks.toolbox.distcomp.ui.widget.ConfigurablePropertyView;
import com.mathworks.toolbox.distcomp.ui.widget.EnumView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.IntegerView;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;
import com.mathworks.toolbox.distcomp.ui.widget.StringView;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *
 *
 * A utility class that can provide a map of Views than can either be display view or edit view.
 */
class ViewProvider
{
    /**
     * The read-only text area's scroll pane uses 250 by 100 pixels as both its minimum and its
     * preferred size.
     */
    private static final Dimension MIN_SCROLL_PANE_SIZE = new Dimension(250, 100);
    
    /**
     * With an unbounded width and a height capped at 100, a layout that honors maximum sizes can
     * stretch the scroll pane sideways but never taller.
     */
    private static final Dimension MAX_SCROLL_PANE_SIZE = new Dimension(Integer.MAX_VALUE, 100);
    
    /**
     * Private constructor - this is a static helper class.
     */
    private ViewProvider()
    {
    }
    
    /** 
     * Return a map of all the Views as read view for the properties.
     */
    static Map< Property, JComponent > getReadView( final List< ? extends Property > propertyList )
    {
    	// Forces the read-only branch for every non-hidden property, whether or not it is
    	// configurable.
    	return createPropertyViewMap( propertyList, true );
    }    
    
    /** 
     * Return a map of all the Views as edit view for the properties.
     */    
    static Map< Property, JComponent > getEditView( final List< ? extends Property > propertyList )
    {
    	// Non-configurable properties still come back as read-only panels here; only configurable
    	// ones get an editor widget.
    	return createPropertyViewMap( propertyList, false );
    }
    
    private static Map< Property, JComponent > createPropertyViewMap( final List< ? extends Property > propertyList, boolean readOnly )
    {
        // LinkedHashMap keeps entries in the order of propertyList, so callers laying out the
        // views get them in that order. A key equal to an earlier one replaces that view but keeps
        // its first position.
        Map< Property, JComponent > propertyViewMap = new LinkedHashMap< Property, JComponent >();
        for ( Property property : propertyList )
        {
            // Skip the hidden property
            if ( property.getPropertyInfo().isHidden() )
            {
                // Hidden properties get no entry at all, so the map can be smaller than the list;
                // an empty list gives an empty map.
                continue;
            }
            
            JComponent propertyView = null;
            
            // Create the read view since the property is not configurable
            if( !property.getPropertyInfo().isConfigurable() || readOnly )
            {
                final JComponent readOnlyView = createReadOnlyComponent(property);
                
                propertyView = readOnlyView;
            } 
            else // Create read/write view
            {
                // The concrete editor type depends only on the constraint type; see
                // createEditComponent.
                final ConfigurablePropertyView readWriteView = createEditComponent( property );

                propertyView = readWriteView;
            }
            
            propertyViewMap.put( property, propertyView );
        }
        
        return propertyViewMap;
    }
    
    private static JComponent createReadOnlyComponent( final Property property )
    {
        // The value component is wrapped in this panel through addLine, and the panel, not the
        // label or text area, is what ends up in the map.
        final AbstractStyleGuidePanel readOnlyPanel = new StyleGuideRelatedPanel();
        
        // The component name is the property name plus ValueLabel. For example, a property named
        // Port yields PortValueLabel, whether the component becomes a label or a text area.
        final String valueLabelIdentifier = property.getPropertyInfo().getName() + "ValueLabel";
        
        final JComponent readOnlyComponent;
        
        // Read once for the initial text; all later updates come through the listeners registered
        // below.
        final String value = property.getDisplayString();
        
        // Cell-string constraints get a scrollable, non-editable text area; every other constraint
        // type gets a single label.
        if ( property.getPropertyInfo().getConstraint().getConstraintType().equals(
                	Constraint.PCTConstraint.CELLSTR ) )
        {
            final JTextArea textArea = new MJTextArea( value );
            // Borrows the default background of a fresh JPanel, so the read-only text area blends
            // with the surrounding panels instead of looking like an input field.
            textArea.setBackground( new JPanel().getBackground() );
            textArea.setEditable( false );
            textArea.setName( valueLabelIdentifier );
            final JScrollPane scrollPane = new MJScrollPane( textArea );
            scrollPane.setMaximumSize( MAX_SCROLL_PANE_SIZE );
            scrollPane.setMinimumSize( MIN_SCROLL_PANE_SIZE );
            // With the preferred size equal to the minimum, the pane asks for 250 by 100 and grows
            // only in width, only when the layout offers more.
            scrollPane.setPreferredSize( MIN_SCROLL_PANE_SIZE );
            property.addPropertyChangeListener( new PropertyChangeListener()
            {

                public void propertyChange( PropertyChangeEvent evt )
                {
                    // The display string is read on whichever thread delivers the event. Only the
                    // resulting text is handed to the event dispatch thread, where Swing
                    // components must be updated.
                    final String text = property.getDisplayString();
                    MJUtilities.runOnEventDispatchThread( new Runnable()
                    {

                        public void run()
                        {
                            textArea.setText( text );
                        }
                    } );
                }
            } );
            readOnlyComponent = scrollPane;
        }
        else
        {
            final JLabel readOnlyValueLabel = new MJLabel(value);
            readOnlyValueLabel.setName( valueLabelIdentifier );
            // Width is pinned at 250, while the height comes from the label's preferred height for
            // its initial text, so a long value does not make the label request more width.
            readOnlyValueLabel.setMinimumSize(
                    new Dimension(250, (int) readOnlyValueLabel.getPreferredSize().getHeight()));
            readOnlyValueLabel.setPreferredSize(
                    new Dimension(250, (int) readOnlyValueLabel.getPreferredSize().getHeight()));
            property.addPropertyChangeListener( new PropertyChangeListener()
            {

                public void propertyChange( PropertyChangeEvent evt )
                {
                    // Same pattern as the text area listener: capture the text now, then set it on
                    // the event dispatch thread.
                    final String text = property.getDisplayString();
                    MJUtilities.runOnEventDispatchThread( new Runnable()
                    {

                        public void run()
                        {
                            readOnlyValueLabel.setText( text );
                        }
                    } );
                }
            } );
           readOnlyComponent = readOnlyValueLabel;
        }
        readOnlyPanel.addLine( readOnlyComponent );

        return readOnlyPanel;
    }
    
    /**
     * Maps the property's constraint type to an editor widget and names it after the property plus
     * a suffix for the widget kind. For example, a POSITIVEINTSCALAR property named NumWorkers
     * becomes an IntegerView named NumWorkersTextfield.
     */
    private static ConfigurablePropertyView createEditComponent( final Property property )
    {
        ConfigurablePropertyView view = null;

        // Get all needed info for this property
        final String name = property.getPropertyInfo().getName();
        
        final Constraint constraint = property.getPropertyInfo().getConstraint();
        
        // STRING, DATALOCATION and NONEMPTYSTRING all share StringView. LOGICALSCALAR and ENUM
        // both get a Combobox suffix but different widgets, and WORKERLIMITS uses
        // IntegerVectorView.
        switch ( constraint.getConstraintType() )
        {
            case STRING :
            {
                final String identifier = name + "Textfield";
                view = new StringView( property, identifier );
                break;
            }
            case CELLSTR :
            {
                final String identifier = name + "TextArea";
                view = new StringVectorView( property, identifier );
                break;
            }
            case LOGICALSCALAR :
            {
                final String identifier = name + "Combobox";
                view = new BooleanView( property, identifier );
                break;
            }        
            case POSITIVEINTSCALAR :
            {
                final String identifier = name + "Textfield";            
                view = new IntegerView( property, identifier );
                break;
            }          
            case DATALOCATION :
            {
                final String identifier = name + "Textfield";            
                view = new StringView( property, identifier );
                break;
            }      
            case CALLBACK :
            {
                final String identifier = name + "Textfield";
                view = new CallbackView( property, identifier );
                break;
               }
            case NONEMPTYSTRING :
            {
                final String identifier = name + "Textfield";
                
                view = new StringView( property, identifier );
                break;
            }
            case WORKERLIMITS :
            {
                final String identifier = name + "Textfield";
                
                view = new IntegerVectorView( property, identifier );
                break;
            }
            case ENUM :
            {
                final String identifier = name + "Combobox";
                
                view = new EnumView( property, identifier );
                break;
            }
        }
        
        return view;
    }
}
