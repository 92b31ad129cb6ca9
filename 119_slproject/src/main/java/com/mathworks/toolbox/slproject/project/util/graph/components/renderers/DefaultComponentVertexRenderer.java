package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * A class that provides component rendering for the graph display. This class is not intended to really be a swing
 * component. There are several hoops that have to be jumped through to make is seem like a JComponent
 * though so that users don't have to think about a different type of component. Most methods return
 * immediately but some return appropriate information (such as {@link javax.swing.JComponent#getSize(Dimension)}).
 */
@ThreadCheck(access = OnlyEDT.class)
public class DefaultComponentVertexRenderer<V, E, C> extends DefaultComponentVertex<V, E, C> {
    
    /**
     * Holds the size reported by getWidth, getHeight and getSize. setSize writes only here, so the
     * component's real bounds are never changed.
     */
    private final Dimension fSize = new Dimension();
    
    public DefaultComponentVertexRenderer() {
        super(0.75f);
    }
    
    @Override
    public void prepare(final ComponentRenderContext<V,E,C> context, final Layout<V, E> layout,
                        final V vertex) {
        super.prepare(context, layout, vertex);
        
        // When the filter says vertices are not rendered, the name label is hidden and the list
        // cell renderer is told to skip its contents.
        final boolean showContent = context.getRendererFilter().isRenderingVertices(context, layout);
        
        fNameLabel.setVisible(showContent);
        fComponentListCellRenderer.setRenderContents(showContent);
        
        // Hide the expand control when the vertex contents are not rendered
        if (!showContent) {
            // Only ever hidden here. When contents are shown, the button keeps whatever visibility
            // super.prepare gave it.
            fExpandButton.setVisible(false);
        }
    }
    
    @Override
    protected MJButton createButton() {
        return new ButtonRenderer();
    }

    @Override
    protected JLabel createLabel() {
        return new LabelRenderer();
    }

    @Override
    protected JList<C> createList(final ListModel<C> componentModel) {
        return new ListRenderer<>(componentModel);
    }

    @Override
    protected JScrollPane createScrollPane(final JComponent contents) {
        final JScrollPane pane = new ScrollPaneRenderer(contents);
        // Neither scroll bar is shown in the painted vertex. The viewer keeps its vertical bar so
        // the user can scroll.
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        return pane;
    }

    
    // Disable the actual operation of these methods
    
    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        // Do nothing
    }
    
    /**
     * Layout and repaint requests are dropped, so setting properties during prepare queues no work
     * on the component.
     */
    @Override public void invalidate() { }
    @Override public void revalidate() { }
    @Override public void validate() { }
    @Override public void repaint(final long tm, final int x, final int y, final int width, final int height) { }
    @Override public void repaint(final Rectangle r) { }
    @Override public boolean isOpaque() { return false; }
    @Override public void setSize(final int width, final int height) { fSize.setSize(width, height); }
    @Override public void setSize(final Dimension d) { fSize.setSize(d); }
    @Override public int getWidth() { return fSize.width; }
    @Override public int getHeight() { return fSize.height; }
    /**
     * Returns a copy, so callers cannot change fSize through the result.
     */
    @Override public Dimension getSize() { return new Dimension(fSize); }
    @Override public Dimension getSize(final Dimension rv) { rv.setSize(fSize); return rv; }
}
