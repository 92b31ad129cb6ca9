/*
 * Acts as the viewport that ScrollPaneRenderer.createViewport returns. Width, height and
 * visibility sit in two fields rather than the inherited bounds, and validation, repaint and
 * Object-valued property changes do nothing. Each setSize overload still calls fireStateChanged.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JViewport;

/**
 * A viewport which keeps its own size and visibility and never repaints or
 * revalidates. Resizing it notifies its change listeners.
 */
@ThreadCheck( access = OnlyEDT.class )
class ViewportRenderer extends JViewport {
    private final Dimension fSize = new Dimension();
    private boolean         fVisible = true;

    @Override
    public void setVisible( final boolean visible ) {
        fVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    /**
     * Resizing here bypasses the inherited reshape, so the event is fired directly. It fires on
     * every call even when the size is unchanged: setSize(100, 50) twice gives two events.
     */
    @Override
    public void setSize( final int width, final int height ) {
        fSize.setSize( width, height );
        fireStateChanged();
    }

    @Override
    public void setSize( final Dimension d ) {
        fSize.setSize( d );
        fireStateChanged();
    }

    @Override
    public int getWidth() {
        return fSize.width;
    }

    @Override
    public int getHeight() {
        return fSize.height;
    }

    /**
     * Returns a copy, so changing the result leaves fSize as it was.
     */
    @Override
    public Dimension getSize() {
        return new Dimension( fSize );
    }

    @Override
    public Dimension getSize( final Dimension rv ) {
        rv.setSize( fSize );
        return rv;
    }

    /**
     * With false, a Swing UI's update step does not fill the viewport's background.
     */
    @Override
    public boolean isOpaque() { return false; }
    @Override
    public void invalidate() {}
    @Override
    public void revalidate() {}
    @Override
    public void validate() {}
    @Override
    public void repaint( final long tm, final int x, final int y, final int width, final int height ) {}
    @Override
    public void repaint( final Rectangle r ) { }

    @Override
    protected void firePropertyChange( final String propertyName, final Object oldValue, final Object newValue ) { }
}
