/*
 * Lets a JList be sized, shown and painted while its width, height and visibility live in two
 * private fields, and while its validation, repaint and Object-valued property-change calls return
 * at once.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list used only for painting vertices. It keeps its own size and visibility
 * and never repaints, revalidates or fires property changes.
 */
@ThreadCheck( access = OnlyEDT.class )
class ListRenderer< T > extends JList<T> {
    /**
     * Only the setSize overloads write this. getWidth, getHeight and getSize read it, while
     * setBounds and getBounds still use the inherited bounds, which these overloads leave
     * unchanged.
     */
    private final Dimension fSize;
    private boolean         fVisible;

    ListRenderer( final ListModel< T > lModel ) {
        super( lModel );
        fSize = new Dimension();
        fVisible = true;
    }

    @Override
    public void setVisible( final boolean visible ) {
        fVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    @Override
    public void setSize( final int width, final int height ) {
        fSize.setSize( width, height );
    }

    @Override
    public void setSize( final Dimension d ) {
        fSize.setSize( d );
    }

    @Override
    public int getWidth() {
        return fSize.width;
    }

    @Override
    public int getHeight() {
        return fSize.height;
    }

    @Override
    public Dimension getSize() {
        return new Dimension( fSize );
    }

    /**
     * Copies into the caller's object: an rv of 5x5 with fSize at 200x30 comes back as the same
     * object at 200x30.
     */
    @Override
    public Dimension getSize( final Dimension rv ) {
        rv.setSize( fSize );
        return rv;
    }

    /**
     * With false, a Swing UI's update step skips filling the background.
     */
    @Override
    public boolean isOpaque() { return false; }
    @Override
    public void invalidate() {}
    @Override
    public void revalidate() {}
    @Override
    public void validate() {}
    /**
     * Component's other repaint overloads forward to this form, so they do nothing as well.
     */
    @Override
    public void repaint( final long tm, final int x, final int y, final int width, final int height ) {}
    @Override
    public void repaint( final Rectangle r ) { }

    @Override
    protected void firePropertyChange( final String propertyName, final Object oldValue, final Object newValue ) { }
}
