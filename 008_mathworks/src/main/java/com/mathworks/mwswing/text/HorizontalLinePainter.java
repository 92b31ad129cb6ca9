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
 * Implements a LayerPainter to paint a horizontal line under an area of a
 * JTextPane.
 * 
 */
public class HorizontalLinePainter extends LayeredHighlighter.LayerPainter
{

    // If fColor is null, the line will be painted at the foreground color of the attribute set.
    // User can also specify another foreground color. 
    private Color fColor; 
    private float fPos;

    /**
     * Constructs a HorizontalLinePainter to paint a horizontal line under the
     * text in a JTextPane.
     * 
     * @param pos Relative position of the highlighted line within the current
     *            line height. For example, pos==0 will paint the line at the top
     *            of the current line and pos==1 will paint the line at the
     *            bottom of the line. pos==0.5 will float the line approximately
     *            in the middle of the line.
     */
    public HorizontalLinePainter(float pos)
    {
        this(pos, null);
    }

    /**
     * Constructs a HorizontalLinePainter to paint a horizontal line under the
     * text in a JTextPane, and paint the line at the foreground color specified in 
     * the color argument.
     * 
     * @param pos Relative position of the highlighted line within the current
     *            line height. For example, pos==0 will paint the line at the top
     *            of the current line and pos==1 will paint the line at the
     *            bottom of the line. pos==0.5 will float the line approximately
     *            in the middle of the line.
     * @param color Foreground color used when painting the line. If it is null, the 
     *              line is painted at the foreground color specified in the attribute set.              
     */
    public HorizontalLinePainter(float pos, Color color)
    {
        fPos = (pos < 0 ? 0 : pos);
        fColor = color;
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c)
    {
        // Unused
    }

    public Shape paintLayer(Graphics g, int offs0, int offs1,
                            Shape bounds, JTextComponent c,
                            View view)
    {
        Rectangle alloc = null;
        if (offs0 == view.getStartOffset() &&
            offs1 == view.getEndOffset()) {
            if (bounds instanceof Rectangle) {
                alloc = (Rectangle)bounds;
            } else {
                alloc = bounds.getBounds();
            }
        } else {
            try {
                Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                                               offs1, Position.Bias.Backward,
                                               bounds);
                alloc = (shape instanceof Rectangle) ? 
                         (Rectangle)shape : shape.getBounds();
            } catch (BadLocationException ble) {
                return null;
            }
        }

        // ...paint the highlight
        AttributeSet attr = view.getElement().getAttributes();
        
        Color lineColor = null;
        // If the color is specified, painted lines will be at this color 
        if (fColor != null) {
            lineColor = fColor;
        } else {
            // Paint the line at the foreground color by default
            lineColor = (Color) attr.getAttribute(StyleConstants.Foreground);
            if (lineColor == null) {
                lineColor = c.getForeground();
            }
        }

        int y = alloc.y + Math.min((int)(fPos * alloc.height), alloc.height - 2);
        int x0 = alloc.x;
        int offsetToStart = alloc.width;
        g.setColor(lineColor);
        g.drawLine(x0, y, x0 + offsetToStart - 1, y);
        return alloc;
    }
}
