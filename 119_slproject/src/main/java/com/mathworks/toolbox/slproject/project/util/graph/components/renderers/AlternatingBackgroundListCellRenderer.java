/*
 * Paints each list cell with one reused label. A transformer turns the cell value into text, and
 * even and odd rows get translucent white backgrounds with different alpha. A selected row swaps
 * in a black line border. Painting fills the background itself, and it draws the label's own
 * contents only while that is switched on.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.collections15.Transformer;

@ThreadCheck(access = OnlyEDT.class)
class AlternatingBackgroundListCellRenderer<C> extends LabelRenderer implements ListCellRenderer<C> {
    private static final Border UNSELECTED_BORDER = new EmptyBorder(2, 2, 2, 2);
    /**
     * The selected border is a 1-pixel line plus 1 pixel of padding, the same 2-pixel total as the
     * unselected empty border, so the text does not shift when a row is selected.
     */
    private static final Border SELECTED_BORDER = new CompoundBorder(new LineBorder(Color.BLACK),
                                                                     new EmptyBorder(1, 1, 1, 1));

    private final Color fComponentPaint;
    private final Color fComponentAltPaint;

    private Transformer<C, String> fComponentLabelTransformer;
    private boolean fRenderContents;

    AlternatingBackgroundListCellRenderer(final float alpha) {
        fComponentLabelTransformer = new ToStringLabeller();
        fRenderContents = true;

        // The three ints widen to floats, so these are float colour components and alpha must lie
        // in 0..1. Odd rows get two thirds of that alpha: for alpha 0.3, even rows use 0.3 and odd
        // rows use 0.2.
        fComponentPaint = new Color(1, 1, 1, alpha);
        fComponentAltPaint = new Color(1, 1, 1, (alpha * 2.0f / 3.0f));
    }

    public void setComponentLabelTransformer(final Transformer<C, String> componentLabelTransformer) {
        fComponentLabelTransformer = componentLabelTransformer;
    }

    public void setRenderContents(final boolean renderContents) {
        fRenderContents = renderContents;
    }

    public Component getListCellRendererComponent(final JList<? extends C> list,
                                                  final C value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus) {
        // The default labeller uses the value's toString; a transformer set through
        // setComponentLabelTransformer replaces it for every later cell.
        setText(fComponentLabelTransformer.transform(value));
        // Row 0 gets the base paint, row 1 the lighter alternate, row 2 the base again, and so on.
        setBackground((index % 2 == 0) ? fComponentPaint : fComponentAltPaint);
        setBorder((isSelected) ? SELECTED_BORDER : UNSELECTED_BORDER);
        return this;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // The background is filled here first, so the alternating stripe still shows when
        // fRenderContents is false and the label's own painting is skipped.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (fRenderContents) {
            super.paintComponent(g);
        }
    }
}
