/*
 * Adds the LayoutManager2 methods to AnimatedLayout by forwarding them to a delegate that is
 * itself a LayoutManager2. Size and alignment queries and invalidation first check that the
 * container is the bound one.
 */
package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.JComponent;

public class AnimatedLayout2 extends AnimatedLayout implements LayoutManager2
{

    protected AnimatedLayout2( LayoutManager2 layout,
                               JComponent container,
                               LayoutApplicator applicator )
    {
        super( layout, container, applicator );
    }

    @Override
    public LayoutManager2 getLayoutDelegate()
    {
        // The cast holds because this class's constructor accepts only a LayoutManager2.
        return (LayoutManager2)super.getLayoutDelegate();
    }

    /**
     * Container.add with constraints calls this method. The component is marked pending so the
     * next pass animates it in, and the delegate still receives the constraints. A component that
     * AnimatedLayout.add has already marked stays in the set only once.
     */
    public void addLayoutComponent( Component component,
                                    Object constraints )
    {
        supportAddLayoutComponent( component );
        getLayoutDelegate().addLayoutComponent( component, constraints );
    }

    public Dimension maximumLayoutSize( Container cntnr )
    {
        assertCorrectContainer( cntnr );
        return getLayoutDelegate().maximumLayoutSize( cntnr );
    }

    public float getLayoutAlignmentX( Container cntnr )
    {
        assertCorrectContainer( cntnr );
        return getLayoutDelegate().getLayoutAlignmentX( cntnr );
    }

    public float getLayoutAlignmentY( Container cntnr )
    {
        assertCorrectContainer( cntnr );
        return getLayoutDelegate().getLayoutAlignmentY( cntnr );
    }

    public void invalidateLayout( Container cntnr )
    {
        assertCorrectContainer( cntnr );
        getLayoutDelegate().invalidateLayout( cntnr );
    }
}
