/*
 * Wraps a component in a JScrollPane that keeps its width, height and visibility in its own fields
 * instead of the inherited bounds. Its validation, repaint and Object-valued property-change calls
 * do nothing, and createViewport swaps in a ViewportRenderer that does the same.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Wraps a component in a scroll pane which never repaints or revalidates itself.
 * Its viewport is a {@link ViewportRenderer}.
 */
@ThreadCheck( access = OnlyEDT.class )
class ScrollPaneRenderer extends JScrollPane {
    /**
     * Only the setSize overloads write this. setBounds and getBounds still use the inherited
     * bounds, which these overloads leave unchanged.
     */
    private final Dimension fSize;
    private boolean         fVisible;

    ScrollPaneRenderer( final JComponent c ) {
        super( c );
        fSize = new Dimension();
        fVisible = true;
    }

    /**
     * JScrollPane calls this from its own constructor, before fSize and fVisible are assigned, to
     * build the viewport that holds the wrapped component.
     */
    @Override
    protected JViewport createViewport() {
        return new ViewportRenderer( );
    }

    /**
     * Only stores the flag, so the inherited show and hide handling, with its component events and
     * parent invalidation, never runs.
     */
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

    @Override
    public Dimension getSize( final Dimension rv ) {
        rv.setSize( fSize );
        return rv;
    }

    /**
     * With false, a Swing UI's update step leaves the background unfilled.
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
