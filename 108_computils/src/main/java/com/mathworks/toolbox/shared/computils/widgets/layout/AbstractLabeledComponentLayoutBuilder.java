/*
 * Collects components, each with an optional label, in the order they are added. It then lays them
 * out on a panel with GroupLayout as one row per entry, from top to bottom. Labeled rows put the
 * label left of a stretchable component and all labels share one width, while unlabeled components
 * fill their row alone. Subclasses decide through createLabel how a label is made from a string.
 */
package com.mathworks.toolbox.shared.computils.widgets.layout;

import com.mathworks.util.Pair;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Builds a {@link GroupLayout} of components, each with an optional label.
 */
public abstract class AbstractLabeledComponentLayoutBuilder
{
    private final List<Pair<JLabel, JComponent>> fComponents = new LinkedList<Pair<JLabel, JComponent>>();

    public AbstractLabeledComponentLayoutBuilder add ( final JComponent component )
    {
        // A null label marks the entry as unlabeled; setPanelLayout adds such a component straight
        // into both groups.
        fComponents.add( new Pair<JLabel, JComponent>( null, component ) );
        return this;
    }

    public AbstractLabeledComponentLayoutBuilder add ( final String label, final JComponent component )
    {
        return add( createLabel( label ), component );
    }

    public AbstractLabeledComponentLayoutBuilder add ( final String label, final ComponentBuilder component )
    {
        // getComponent is called once, at add time, not when the layout is built.
        return add( label, component.getComponent() );
    }

    protected abstract JLabel createLabel ( final String label );

    public AbstractLabeledComponentLayoutBuilder add ( final JLabel label, final JComponent component )
    {
        fComponents.add( new Pair<JLabel, JComponent>( label, component ) );
        return this;
    }

    public void setPanelLayout ( final JPanel panel )
    {
        setPanelLayout( panel, true );
    }

    public void setPanelLayout ( final JPanel panel, final boolean containerGaps )
    {
        // Set the main panel layout
        final GroupLayout layout = new GroupLayout( panel );
        panel.setLayout( layout );
        layout.setAutoCreateGaps( true );
        // With containerGaps false, no gaps are added between the panel border and the outer rows;
        // gaps between rows stay on.
        layout.setAutoCreateContainerGaps( containerGaps );


        final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
        final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();


        final Collection<JLabel> fieldLabels = new LinkedList<JLabel>();

        //populate the layout
        for ( final Pair<JLabel, JComponent> field : fComponents )
        {
            final JLabel label = field.getFirst();
            final JComponent component = field.getSecond();


            if ( label == null )
            {
                horizontalGroup.addComponent( component );
                verticalGroup.addComponent( component );
            }
            else
            {
                // Keep the label in the layout even when it is hidden
                layout.setHonorsVisibility( label, false );


                horizontalGroup.addGroup(
                        layout.createSequentialGroup()
                              .addComponent( label )
                              .addComponent( component, 0, -2, Integer.MAX_VALUE )
                );

                verticalGroup.addGroup(
                        layout.createParallelGroup()
                              .addComponent( label, 0, -2, -2 )
                              .addComponent( component, -2, -2, -2 )
                );


                fieldLabels.add( label );
            }
        }


        layout.setHorizontalGroup( horizontalGroup );
        layout.setVerticalGroup( verticalGroup );

        // Give all labels the same width
        if ( !fieldLabels.isEmpty() )
        {
            // GroupLayout gives linked components the largest preferred width among them, so
            // labels 40 and 70 pixels wide both become 70 and the components line up.
            layout.linkSize( SwingConstants.HORIZONTAL, fieldLabels.toArray( new Component[fieldLabels.size()] ) );
        }
    }
}
