package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * This class implements a <code>LayerPainter</code> that just draws a vertical
 * line of a given color.
 */
public class VerticalLinePainter extends LayeredHighlighter.LayerPainter {

    /**
     * The color of the line.
     */
    private Color fColor;

    /**
     * Creates a new vertical line highlight painter.
     * The color for the line painting is taken from the text's colors.
     */
    public VerticalLinePainter() {
        // A null color makes paintLayer take the element's foreground, falling back to the
        // component's.
        this(null);
    }
    
    /**
     * Creates a vertical line highlight painter with the given color.
     *
     * @param color the color to render to painting
     */
    public VerticalLinePainter(Color color) {
        fColor = color;
    }

    // --- HighlightPainter methods -----------------------------------

    /**
     * Does nothing - the painting is done by the paintLayer method.
     * 
     * @see HighlightPainter#paint
     */
    public void paint(Graphics g, int offs0, int offs1,
                      Shape bounds, JTextComponent c) {
    }

    /**
     * Paints a vertical line at the start of the given region.
     *
     * @param g the graphics context
     * @param offs0 the starting model offset >= 0
     * @param offs1 the ending model offset >= offs0
     * @param bounds the bounding box of the view, which is not
     *        necessarily the region to paint.
     * @param c the editor
     * @param view View painting for
     * @return region drawing occured in
     */
    public Shape paintLayer(Graphics g, int offs0, int offs1,
                            Shape bounds, JTextComponent c, View view) {
        Rectangle alloc = null;
        // When the range covers the whole view, the view's allocation is used as given. Otherwise
        // the view computes the sub-rectangle for the range.
        if (offs0 == view.getStartOffset() &&
            offs1 == view.getEndOffset()) {
            if (bounds instanceof Rectangle) {
                alloc = (Rectangle) bounds;
            } else {
                alloc = bounds.getBounds();
            }
        } else {
            try {
                // Forward bias at the start and Backward bias at the end keep the shape inside the
                // range.
                Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                                               offs1,Position.Bias.Backward,
                                               bounds);
                alloc = (shape instanceof Rectangle) ? (Rectangle)shape :
                           shape.getBounds();
            } catch (BadLocationException e) {
                // can't render
                return null;
            }
        }

        Color color = null;
        AttributeSet attrib = view.getElement().getAttributes();
        
        // Color precedence is the fixed color, then the element's foreground attribute, then the
        // component's foreground.
        if (fColor != null) {
            color = fColor;
        }
        else {
            color = (Color) attrib.getAttribute(StyleConstants.Foreground);
            if (color == null) {
                color = c.getForeground();
            }
        }
        g.setColor(color);
        // One-pixel vertical line at the range's left x. Subtracting 1 keeps the last pixel inside
        // the allocation, and the returned rectangle is the region painted.
        g.drawLine(alloc.x, alloc.y, 
                   alloc.x, alloc.y + alloc.height - 1);
        
        return alloc;
    }
}//VerticalLinePainter
