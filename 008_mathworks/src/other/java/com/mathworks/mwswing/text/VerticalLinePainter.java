/*
 * A layered highlight painter that draws a one-pixel vertical line down the left edge of the
 * highlighted span. The colour comes from the fixed colour if one was given, otherwise from the
 * element's foreground attribute, and otherwise from the component's foreground.
 */
package com.mathworks.mwswing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/*
 * A char line painter that paints a vertical line 1 pixel wide spanning the entire height of the 
 * underlying rectangle
 */
public class VerticalLinePainter extends LayeredHighlighter.LayerPainter
{
    private Color fColor;

    public VerticalLinePainter()
    {
        this(null);
    }
    
    public VerticalLinePainter(Color color)
    {
        fColor = color;
    }

    /**
     * Left empty; the line is drawn only through paintLayer.
     */
    @Override
    public void paint(Graphics g, int offs0, int offs1, Shape bounds,
            JTextComponent c) {}

    @Override
    public Shape paintLayer(Graphics g, int offs0, int offs1,
            Shape bounds, JTextComponent c, View view)
    {
        final Rectangle alloc;
        // When the highlight covers the whole view, the given bounds are used directly. Otherwise
        // modelToView narrows the area to the span's own rectangle.
        if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset())
        {
            if (bounds instanceof Rectangle)
            {
                alloc = (Rectangle) bounds;
            } else {
                alloc = bounds.getBounds();
            }
        } else {
            // If the offsets cannot be mapped to view space, nothing is drawn and null is
            // returned.
            try {
                Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                        offs1,Position.Bias.Backward,
                        bounds);
                alloc = (shape instanceof Rectangle) ? (Rectangle)shape : shape.getBounds();
            } catch (BadLocationException e) {
                // can't render
                return null;
            }
        }
        
        Element element = view.getElement();
        AttributeSet attrs = element.getAttributes();
        Color color = null;
        
        if (fColor != null) 
        {
            color = fColor;
        } 
        else 
        {
            color = (Color) attrs.getAttribute(StyleConstants.Foreground);
            if (color == null) 
            {
                color = c.getForeground(); // fall back to the component's foreground
            }
        }
        g.setColor(color);
        
        // The line is inclusive at both ends. With y=10 and height=15 it runs from row 10 to row
        // 24.
        g.drawLine(alloc.x, alloc.y, alloc.x, alloc.y + alloc.height - 1);
        return alloc;
    }

}
