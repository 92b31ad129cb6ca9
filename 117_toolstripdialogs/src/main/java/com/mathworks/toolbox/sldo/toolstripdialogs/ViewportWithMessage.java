/*
 * Extends a Swing viewport so that, after its child view is painted, a message set through setText
 * is drawn on top, word-wrapped to the viewport width and centered both ways. setText keeps a
 * plain string for the emptiness check and height estimate, and an AttributedString for line
 * breaking. paintChildren reads both on every repaint. The viewport also takes its background
 * colour from its view when one is present.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JViewport;

public class ViewportWithMessage extends JViewport {

    private String          msgRaw      = new String("");
    private AttributedString       msg  = new AttributedString("");

    private static final long serialVersionUID = 1L;
    
    @Override
    public void paintChildren(Graphics g) {
        // Children are painted first so the message lands over them.
        super.paintChildren(g);
                
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
        // Skips empty text, since addAttribute on an empty AttributedString would throw.
        if (msgRaw.length() > 0) {
            
            // The current graphics font is reapplied on each paint so line breaks match the font
            // in use.
            msg.addAttribute(TextAttribute.FONT, g2.getFont());
            
            AttributedCharacterIterator paragraph = msg.getIterator();
            int paragraphStart = paragraph.getBeginIndex();
            int paragraphEnd   = paragraph.getEndIndex();
            FontRenderContext frc = g2.getFontRenderContext();
            LineBreakMeasurer lineMeasurer =
                    new LineBreakMeasurer(paragraph, frc);
            
            float breakWidth = (float)this.getWidth();
            float wrappedLine_xPtr = 0;
            float wrappedLine_yPtr = 0;
            
            // Estimate the wrapped text height to center it vertically
            TextLayout theUnwrappedString = new TextLayout( this.msgRaw, g2.getFont(), frc);          
            // Unwrapped width over viewport width approximates the wrapped line count; for
            // example, 300 px of text in a 100 px viewport gives 3.
            float textScaling = (1.0f)*(float) theUnwrappedString.getBounds().getWidth() / breakWidth ;
            float textH = (textScaling)*(theUnwrappedString.getAscent() +
                    theUnwrappedString.getDescent() + theUnwrappedString.getLeading() );

            // Continuing the example, 3 lines of 15 px in a 200 px viewport start at (200 - 45) /
            // 2 = 77.5.
            wrappedLine_yPtr = (this.getHeight() - textH )/2.0f;
            
            lineMeasurer.setPosition(paragraphStart);

            while (lineMeasurer.getPosition() < paragraphEnd) {
               
                TextLayout wrappedLine =
                        lineMeasurer.nextLayout(breakWidth);
                
                // Each wrapped line is centered on its own measured width.
                wrappedLine_xPtr = (breakWidth-(float)wrappedLine.getBounds().getWidth())/2.0f;
                
                // Moves to the baseline before drawing, then past descent and leading to reach the
                // next line.
                wrappedLine_yPtr += (wrappedLine.getAscent() );

                wrappedLine.draw(g2, wrappedLine_xPtr, wrappedLine_yPtr );
    
                wrappedLine_yPtr += (wrappedLine.getDescent() + wrappedLine.getLeading() );
                
            }

        }

            
    }

    @Override
    public Color getBackground() {

        // Matching the view's colour keeps uncovered viewport areas the same shade as the view.
        return this.getView() == null ? super.getBackground() : this
                .getView().getBackground();
    }
    
    public void setText( String s) {
        
        // Both fields are replaced together so the height estimate and the wrapped text stay in
        // step; s must not be null, because the AttributedString constructor rejects it.
        msgRaw = s;
        msg = new AttributedString(s);
    }
    
    public String getText() {
        
        return this.msgRaw;
    }
    
}
