/*
 * A non-opaque panel that lines added widgets up left to right with FlowLayout, wrapping to new
 * rows and using the margin as both the horizontal and vertical gap.
 */
package com.mathworks.toolbox.shared.computils.widgets.layout;

import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentsPanel extends JPanel
{
    private final FlowLayout fFlowLayout;


    public ContentsPanel ( final int margin )
    {
        fFlowLayout = new FlowLayout( FlowLayout.LEFT, margin, margin );

        // Non-opaque, so the panel itself does not paint the white background set below.
        setOpaque( false );
        setLayout( fFlowLayout );

        setBackground( Color.WHITE );
    }


    public void addWidget ( final ComponentBuilder widget )
    {
        addWidget( widget.getComponent() );
    }

    public void addWidget ( final JComponent component )
    {
        component.setAlignmentY( JComponent.TOP_ALIGNMENT );

        add( component );
    }
}
