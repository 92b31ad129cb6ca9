/*
 * Provides an abstract vertex component with a name label, an expand button and a scrolling list
 * of the vertex's components; subclasses supply the concrete widgets through the create methods.
 * prepare() must run before painting or asking for the shape or label positions. It stores the
 * context, layout and vertex, refreshes the widgets from the context's transformers and expansion
 * state, then has ComponentVertexLayout position them and size this component. The fields describe
 * only the most recently prepared vertex.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.slproject.project.util.graph.ExpansionIcon;
import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.util.Context;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public abstract class DefaultComponentVertex<V, E, C> extends JComponent
    implements ComponentVertexRenderer<V, E, C> {
    /**
     * The list model belongs to this component and is filled only through setItems in
     * setupComponents.
     */
    private final SimpleListModel<C> fComponentListModel = new SimpleListModel<C>();
    protected final AlternatingBackgroundListCellRenderer<C> fComponentListCellRenderer;

    private final int fStripeWidth;
    private final ComponentVertexLayout fLayoutManager;

    protected final MJButton fExpandButton;
    protected final JLabel fNameLabel;
    protected final JList<C> fComponentList;
    protected final JScrollPane fScrollPane;

    protected ComponentRenderContext<V, E, C> fContext;
    protected Layout<V, E> fLayout;
    protected V fVertex;

    public DefaultComponentVertex(final float alpha) {

        fComponentListCellRenderer = new AlternatingBackgroundListCellRenderer<C>(alpha);

        setBorder(null);
        setOpaque(false);
        // The maximum size is effectively unbounded, so the layout's excess check normally removes
        // nothing and the expansion height alone limits the list.
        setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

        // The abstract create methods run inside this constructor, before any subclass fields are
        // initialised, so overrides must not depend on subclass state.
        fExpandButton = createButton();
        MJToolBar.configureButton(fExpandButton);
        fExpandButton.setOpaque(false);
        fExpandButton.setIcon(ExpansionIcon.ICON_UP);
        fExpandButton.setRolloverEnabled(true);
        fExpandButton.setRolloverIcon(ExpansionIcon.ICON_ROLLOVER_UP);
        fExpandButton.setFocusPainted(false);

        fNameLabel = createLabel();
        fNameLabel.setOpaque(false);
        fNameLabel.setForeground(Color.BLACK);
        fNameLabel.setBorder(null);

        fComponentList = createList(fComponentListModel);
        fComponentList.setOpaque(false);
        fComponentList.setCellRenderer(fComponentListCellRenderer);
        fComponentList.setBorder(null);

        fScrollPane = createScrollPane(fComponentList);
        fScrollPane.setOpaque(false);
        fScrollPane.getViewport().setOpaque(false);
        fScrollPane.setBorder(null);

        fStripeWidth = GraphConstants.getStripeWidth();

        // This must come after every widget is configured, because the layout reads the button's
        // preferred size and the scroll bar's width while it is constructed.
        fLayoutManager = new ComponentVertexLayout(fNameLabel, fExpandButton, fComponentList, fScrollPane, fStripeWidth);
        // With no layout manager, positions and sizes come only from ComponentVertexLayout.
        setLayout(null);

        add(fExpandButton);
        add(fNameLabel);
        add(fScrollPane);
    }

    protected abstract MJButton createButton();

    protected abstract JLabel createLabel();

    protected abstract JList<C> createList(final ListModel<C> model);

    protected abstract JScrollPane createScrollPane(final JComponent component);

    @Override
    public void prepare(final ComponentRenderContext<V, E, C> context,
                        final Layout<V, E> layout,
                        final V vertex) {
        fContext = context;
        fLayout = layout;
        fVertex = vertex;

        // Widgets are refreshed before layout, because the layout reads their visibility and
        // preferred sizes.
        setupComponents();
        // The expansion height caps the visible list height, and the expansion scroll height
        // becomes the list's scroll offset.
        fLayoutManager.layout(this,
                              fContext.getVertexExpansionHeight().getValue(fVertex),
                              fContext.getVertexExpansionScrollHeight().getValue(fVertex));
    }

    private void setupComponents() {
        final List<C> components = fContext.getVertexComponentTransformer().transform(
            Context.getInstance(fLayout.getGraph(), fVertex));
        // A vertex counts as expanded when it is picked in the context's expansion state.
        final boolean isExpanded = fContext.getVertexExpansionState().isPicked(fVertex);
        final boolean hasComponents = !components.isEmpty();

        // The list shows only for an expanded vertex that has components; an expanded vertex with
        // an empty list shows nothing.
        final boolean showComponents = isExpanded && hasComponents;

        fNameLabel.setIcon(fContext.getVertexIconTransformer().transform(fVertex));
        fNameLabel.setText(fContext.getVertexLabelTransformer().transform(fVertex));

        // The button shows whenever the vertex has components, even while collapsed. Its icon
        // points down when expanded and up when collapsed.
        fExpandButton.setVisible(hasComponents);
        if (hasComponents) {
            fExpandButton.setIcon((isExpanded) ? ExpansionIcon.ICON_DOWN : ExpansionIcon.ICON_UP);
            fExpandButton.setRolloverIcon((isExpanded) ? ExpansionIcon.ICON_ROLLOVER_DOWN : ExpansionIcon.ICON_ROLLOVER_UP);
        }

        // A collapsed vertex gets an empty model. getComponentLabelLocation then finds no
        // component and falls back to the vertex label position.
        fComponentListModel.setItems(showComponents ? components : Collections.<C>emptyList());
        fComponentListCellRenderer.setComponentLabelTransformer(fContext.getComponentLabelTransformer());

        fScrollPane.setVisible(showComponents);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public Shape getShape() {
        final JComponent leftedComp = (fExpandButton.isVisible()) ? fExpandButton : fNameLabel;
        // The rectangle has the full component size, shifted left by half the right edge of the
        // button, or of the label when the button is hidden, and up by half the label height. For
        // example, a button at x 170 with width 20 gives leftX = -95.
        final int leftX = -(leftedComp.getX() + leftedComp.getWidth()) / 2;
        final int topY = -(fNameLabel.getHeight()) / 2;
        return new Rectangle(leftX, topY, getWidth(), getHeight());
    }

    @Override
    public int getVertexLabelLocation() {
        // This is the vertical midpoint of the name label, in this component's coordinates.
        return fNameLabel.getLocation().y + fNameLabel.getHeight() / 2;
    }

    @Override
    public int getComponentLabelLocation(final C vertexComponent) {
        // The index is -1 for a component not in the shown list, which includes every component of
        // a collapsed vertex.
        final int index = fComponentListModel.getIndexOf(vertexComponent);
        if (index >= 0) {
            final Rectangle bounds = fComponentList.getUI().getCellBounds(fComponentList, index, index);
            final int height = fScrollPane.getHeight();
            // This is the cell's middle in list coordinates plus the list's offset in the
            // viewport, which is negative when scrolled. It is clamped to the scroll pane's
            // height, so a scrolled-off component anchors at the top or bottom edge. For example,
            // a cell at y 100 with height 20, a list y of -80 and a pane height of 60 give 30, and
            // a pane y of 30 makes the result 60.
            int location = bounds.y + bounds.height / 2 + fComponentList.getY();
            if (location < 0) {
                location = 0;
            } else if (location > height) {
                location = height;
            }
            location += fScrollPane.getY();
            return location;
        }

        return getVertexLabelLocation();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Graphics2D g2D = (Graphics2D) g;
        final Paint oldPaint = g2D.getPaint();
        final Stroke oldStroke = g2D.getStroke();

        g2D.setPaint(fContext.getVertexFillPaintTransformer().transform(fVertex));
        // The fill is inset by one pixel, and its size is reduced by 3 to leave room for the
        // border stroke drawn below.
        g2D.fillRect(1, 1, getWidth() - 3, getHeight() - 3);

        g2D.setPaint(GraphConstants.FADE_OUT);
        // The fade overlay starts just past the stripe, so only the stripe keeps the unmodified
        // fill paint.
        g2D.fillRect(2 + fStripeWidth, 1, getWidth() - fStripeWidth - 3, getHeight() - 3);

        g2D.setPaint(fContext.getVertexDrawPaintTransformer().transform(fVertex));
        g2D.setStroke(fContext.getVertexStrokeTransformer().transform(fVertex));
        g2D.drawRect(1, 1, getWidth() - 3, getHeight() - 3);

        // Paint and stroke are restored before the children are painted, so they use the graphics
        // state this method received.
        g2D.setPaint(oldPaint);
        g2D.setStroke(oldStroke);

        super.paintComponent(g);
    }

    private static class SimpleListModel<T> extends AbstractListModel<T> {
        private final List<T> fItems;

        public SimpleListModel() {
            fItems = new ArrayList<T>();
        }

        /**
         * All items are replaced at once, and listeners are notified so the JList re-reads the
         * model.
         */
        public void setItems(final List<T> items) {
            fItems.clear();
            fItems.addAll(items);
            fireContentsChanged(this, 0, fItems.size());
        }

        @Override
        public int getSize() {
            return fItems.size();
        }

        @Override
        public T getElementAt(final int index) {
            return fItems.get(index);
        }

        public int getIndexOf(final T item) {
            // Matching uses equals and returns the first match, or -1 when the item is absent.
            return fItems.indexOf(item);
        }
    }
}
