package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Cell;
import com.mathworks.mwt.table.Style;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A class for rendering the StackObjects in the Simulink debugger
 * callstack.  Custom rendering is performed in which a block is rendered 
 * differently from a function, and block entry, exit, and active elements
 * are rendered with highlight rectangles of different colors.  The width
 * of the highlight rectangles follows the width of the rendered text.
 * The highlight rectangles are drawn behind the text.
 */
class StackCell extends Cell {
    private StackTree fStackTree;
    private static final Color fLightYellow = new Color(250, 250, 175);
    
    public StackCell(StackTree stackTree) {
        super(stackTree);
        fStackTree = stackTree;
        setEventMask(4);
    }

    /** Render the cell.
    */
    public void render(Graphics g, int row, int col,
            Rectangle rect, Object value, Style style, boolean isSelected) {
            
        if (value instanceof StackObject) {
            StackObject so = (StackObject)value;
            FontMetrics    fm       = g.getFontMetrics();
            String         text     = so.getName();
            Point textLocation = getTextLocation(rect,
                    g.getFontMetrics(), text, style);

            int              x = rect.x;
            // The highlight spans the text width plus 2 pixels.
            int              w = fm.stringWidth(text) + 2;

            // Entry takes precedence over exit, and exit over active. All three share a red
            // outline inset 2 pixels vertically.
            if (so.isActive() || so.isEntry() || so.isExit()) {                
                int              y = rect.y + 2;
                int              h = rect.height - 4;
                
                if (so.isEntry()) { 
                    g.setColor(Color.yellow);
                    g.fillRect(x, y, w, h);
                } else if (so.isExit()) {
                    g.setColor(Color.green);
                    g.fillRect(x, y, w, h);
                } else if (so.isActive()) {
                    g.setColor(fLightYellow);
                    g.fillRect(x, y, w, h);
                }
                g.setColor(Color.red);
                g.drawRect(x, y, w, h);
            } else {
                // Unhighlighted blocks are drawn in blue; other entries use decoration colour 12.
                if (so.getIsBlock()) {
                    g.setColor(Color.blue);                   
                } else {
                    g.setColor(Decorations.getColor(12));
                }
            }
             g.setFont(style.getFont());
             g.drawString(text, textLocation.x, textLocation.y);
             // Block names are underlined one pixel below the baseline.
             if (so.getIsBlock()) {
                 g.drawLine(textLocation.x, textLocation.y+1, 
                            textLocation.x + fm.stringWidth(text), 
                            textLocation.y+1);
             }                
             // Resets the colour so later rendering starts from black.
             g.setColor(Color.black);
        }
    }

    /**
     * Alignment codes 0, 1 and 2 mean left/top, centre and bottom/right. Any other code leaves
     * that coordinate at 0. Example centre: r.x=10, width 100, margins 2/2, text 40 gives extent
     * 96 and x=10+2+28=40.
     */
    private Point getTextLocation(Rectangle r, FontMetrics fm, String s, Style style) {
        Point location = new Point();

        // Determine the hzt position of the text within the display area
        // of the row-column cell.  The caller is expected to clip the result.
        Insets margins = style.getMargins();
        
        int extent = r.width - margins.left - margins.right;
        int width = fm.stringWidth(s);
        switch (style.getHAlignment()) {
        // Left justify
        case 0:
            location.x = r.x + margins.left;
            break;
            
            // Center justify
        case 1:
            location.x = r.x + margins.left + (extent - width) / 2;
            break;
            
            // Right justify
        case 2:
            location.x = r.x + r.width - margins.right - width;
            break;
        }
        
        // Determine the vertical position of the text within the display area of the row-column
        // cell.
        extent = r.height - margins.top - margins.bottom;
        int height = fm.getMaxAscent() + fm.getMaxDescent() ;
        switch(style.getVAlignment()) {
            // Top justify
            case 0:
                location.y = r.y  + margins.top + fm.getMaxAscent();
                break;

                // Center justify
            case 1:
                // Centres the ascent-plus-descent box, then moves down by the ascent so y is the
                // baseline.
                location.y = r.y + margins.top + (extent - height)/2
                    + fm.getMaxAscent();
                break;

                // Bottom justify
            case 2:
                location.y = r.y + r.height - margins.bottom 
                    - fm.getMaxDescent();
                break;
            }
        
        return location;
    }
    
    /**
     * Clicks outside a row are ignored. Any click on an entry clears the previous highlight, and
     * only blocks set a new one. Always reports the event as consumed.
     */
    public boolean mouseClicked(MouseEvent event, int row, int column, Object value) {
        if ((row != -1) && (value instanceof StackObject)) {
            StackObject so = (StackObject)value;
            fStackTree.highlightHandle(false);
            // -1.0 marks that nothing is highlighted.
            fStackTree.fHighlightHandle = -1.0;
            
            if (so.getIsBlock()) {
                fStackTree.fHighlightHandle = so.getHandle();
                fStackTree.highlightHandle(true);
            }
        }
        return(true);
    }
}
