/*
 * Decorator that, when the predicate holds for a row's difference, wraps the delegate's component
 * in a JLayer whose UI draws a faded deletion line over it. A single JLayer is created up front
 * and reused. Each matching cell sets the layer's view to its current component before the layer
 * is returned.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.TreeUtils;
import com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Closure;
import org.apache.commons.collections15.Predicate;

public class StrikeThroughPaintingCellRenderer<S, T extends Difference<S>>
    extends ConditionalDifferenceCellRenderer<S, T>
{
    private static final String NAME = "StrikeThrough.cellRenderer";
    private final Predicate<T> fPaintStrikeThroughPredicate;
    private final JLayer<JComponent> fStrikeThroughLayer;

    public StrikeThroughPaintingCellRenderer(TableCellRenderer delegate, Predicate<T> paintStrikeThroughPredicate)
    {
        super(delegate);
        fPaintStrikeThroughPredicate = paintStrikeThroughPredicate;
        fStrikeThroughLayer = new JLayer<JComponent>();
        fStrikeThroughLayer.setUI(new StrikeThroughLayerUI());
        fStrikeThroughLayer.setOpaque(false);
        fStrikeThroughLayer.setName(NAME);
        fStrikeThroughLayer.putClientProperty("paintStrikeThrough", true);
    }

    protected boolean appliesTo(T object, int row, int column)
    {
        // Unlike the icon decorators, this one applies to every column.
        return fPaintStrikeThroughPredicate.evaluate(object);
    }

    protected Component decorateCellRendererComponent(JComponent defaultComp, T object)
    {
        // The layer is shared, so its view is reset on every call; the returned component stays
        // valid only until the next matching cell is rendered.
        fStrikeThroughLayer.setView(defaultComp);
        return fStrikeThroughLayer;
    }

    private static class StrikeThroughLayerUI extends LayerUI<JComponent>
    {
        @Override
        public void paint(final Graphics g, JComponent layeredComponent)
        {
            // The view is painted first so the line is drawn on top of it.
            super.paint(g, layeredComponent);
            JComponent component = layeredComponent;
            // When called with a JLayer, width, height and position are taken from the wrapped
            // view.
            if (layeredComponent instanceof JLayer)
            {
                component = (JComponent) ((JLayer) layeredComponent).getView();
            }

            int width = component.getWidth();
            int height = component.getHeight();
            // A zero width or height means there is no area to cover, so no line is drawn.
            if (0 == width || 0 == height)
            {
                return;
            }
            final Rectangle drawArea = new Rectangle(component.getX(), component.getY(), width, height);

            // The view is left non-opaque from this point on.
            if (component.isOpaque())
            {
                component.setOpaque(false);
            }
            // Draws the deletion line across drawArea, the view's bounds, inside
            // TreeUtils.paintFaded.
            TreeUtils.paintFaded(g, new Closure<Graphics>()
            {
                public void execute(Graphics input)
                {
                    TreeUtils.paintDeletionLine(g, drawArea);
                }
            }, 0.33F);
        }
    }
}
