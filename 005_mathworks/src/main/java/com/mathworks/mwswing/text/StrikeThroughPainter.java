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
 * This class implements a <code>LayerPainter</code> that draws a line through the middle of the text of a region,
 * in the color of the text.
 */
public class StrikeThroughPainter extends LayeredHighlighter.LayerPainter {

    /**
     * Does nothing - the painting is done by the paintLayer method.
     */
    public void paint(Graphics g, int offs0, int offs1,
                      Shape bounds, JTextComponent c) {
    }

    /**
     * Paints the line through the text of the given region.
     *
     * @return region drawing occured in
     */
    public Shape paintLayer(Graphics g, int offs0, int offs1,
                            Shape bounds, JTextComponent c, View view) {
        Rectangle alloc;
        if (offs0 == view.getStartOffset() &&
            offs1 == view.getEndOffset()) {
            alloc = (bounds instanceof Rectangle) ? (Rectangle) bounds : bounds.getBounds();
        } else {
            try {
                Shape shape = view.modelToView(offs0, Position.Bias.Forward,
                                               offs1, Position.Bias.Backward,
                                               bounds);
                alloc = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
            } catch (BadLocationException e) {
                // can't render
                return null;
            }
        }

        AttributeSet attrib = view.getElement().getAttributes();
        Color color = (Color) attrib.getAttribute(StyleConstants.Foreground);
        if (color == null) {
            color = c.getForeground();
        }
        g.setColor(color);
        int y = alloc.y + alloc.height / 2;
        g.drawLine(alloc.x, y, alloc.x + alloc.width - 1, y);

        return alloc;
    }
}
