/*
 * Draws the editor's gutter strip beside a SyntaxTextPane, placing each item by multiplying its
 * line number by the pane's line height. It shows one debug arrow, outlined arrows for the lines
 * in fExecLines, and bookmark boxes. State events set the arrow's style, line and colour mode and
 * then repaint, and paintComponent reads those fields on the next paint. Mouse presses and drags
 * in the strip move the pane's caret by whole lines, so the gutter works as a line selector. The
 * constructor registers for the "ColorsBackground" colour preference, and cleanup must be called
 * to remove that registration.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.text.BadLocationException;

class EMLEditorExecutionArrowDisplay extends MJPanel
    implements EMLStateListener, PrefListener
{
    /**
     * Arrow styles: OUT_ARROW is drawn as a black outline only, the others are filled, and
     * AFTER_ARROW uses the downward second polygon.
     */
    static final int NO_ARROW = 0;
    static final int EXEC_ARROW = 1;
    static final int OUT_ARROW = 2;
    static final int AFTER_ARROW = 3;

    /**
     * Selects the fill colour of filled arrows: yellow in BUILD_TIME_MODE, green in RUN_TIME_MODE.
     */
    private static final int RUN_TIME_MODE = 0;
    private static final int BUILD_TIME_MODE = 1;

    private static final int ARROW_WIDTH = 10;
    
    /**
     * Polygon of a right-pointing arrow with its tip at (8, -6), spanning x 0..8 and y -10..-2
     * before drawArrow offsets it.
     */
    private static final int[] sArrowX = { 0, 4, 4, 8, 4, 4, 0, 0 };
    private static final int[] sArrowY = { -4, -4, -2, -6, -10, -8, -8, -4 };
    
    /**
     * Polygon of a downward arrow with its tip at (4, 9), spanning x 0..8 and y 1..9; used for
     * AFTER_ARROW.
     */
    private static final int[] sArrow2X = { 0, 2, 2, 6, 6, 8, 4, 0 };
    private static final int[] sArrow2Y = { 4, 4, 1, 1, 4, 4, 9, 4 };

    /**
     * While fCurrentLine holds this value, paintComponent skips the debug arrow.
     */
    private static final int NO_LINE = -1;

    private int fCurrentArrowStyle;
    private int fCurrentLine;
    
    private int fDebugMode;

    /**
     * Integer line numbers, each drawn as an OUT_ARROW on every paint.
     */
    private Vector fExecLines;
    
    private SyntaxTextPane fSyntaxPane;
    /**
     * Integer line numbers drawn as bookmark boxes; skipped while null.
     */
    private Vector fBookmarks;

    EMLEditorExecutionArrowDisplay(SyntaxTextPane pane)
    {
        super();
        fSyntaxPane = pane;

        fCurrentArrowStyle = NO_ARROW;
        fCurrentLine = NO_LINE;
        
        fExecLines = new Vector();
        fDebugMode = RUN_TIME_MODE;


        GutterClicker gutterClicker = new GutterClicker();
        addMouseListener(gutterClicker);
        addMouseMotionListener(gutterClicker);
        
        // Takes the current background now, and the listener registered below keeps it in step
        // with later changes.
        setBackground(ColorPrefs.getBackgroundColor());
        ColorPrefs.addColorListener("ColorsBackground",
                                    this);
    }

    /**
     * Undoes the colour-listener registration made in the constructor; call it when the display is
     * discarded.
     */
    void cleanup() {
        ColorPrefs.removeColorListener("ColorsBackground",
                                       this);
    }

    public Dimension getPreferredSize()
    {
        // Fixed 14-pixel width; at that width drawArrowAt centres the 10-pixel arrow at x = (14 -
        // 10) / 2 = 2.
        return new Dimension(14,100);
    }

    public void addNotify() // called when inserted into container
    {
        super.addNotify();
    }

    public void removeNotify()  //called when removed from container
    {
        super.removeNotify();
    }

    public void setBackgroundStyle(MWStyle style)
    {
    }


    public void emlStateChanged(EMLStateEvent e)
    {
        EMLState state = e.state();
        
        if (state.isBuilding())
        {
            setDebugMode(BUILD_TIME_MODE);
        }
        else
        {
            setDebugMode(RUN_TIME_MODE);
        }

        if (state.isBuildPaused())
        {
            fDebugMode = BUILD_TIME_MODE;
        }
        else
        {
            fDebugMode = RUN_TIME_MODE;
        }

        // The arrow style and line are copied only when the event flags an arrow change; otherwise
        // the previous ones stay and only the repaint follows.
        if(e.hasDebugArrowChanged())
        {
            fCurrentArrowStyle = state.debugArrowStyle();
            fCurrentLine = state.debugArrowLineNum();

            repaint();
        }
        repaint();
    }

    public void prefChanged(PrefEvent pe)
    {
        // Reacts only to "ColorsBackground", the one key this display registers for.
        if(pe.getPrefKey().equals("ColorsBackground"))
        {
            setBackground(ColorPrefs.getBackgroundColor());
        }
    }


    private void setDebugMode(int modeType)
    {
        fDebugMode = modeType;
        repaint();
    }

    private void drawArrowAt(Graphics g, int line, int arrowStyle, int width)
    {
        drawArrow(g, (width - ARROW_WIDTH)/2,
                  line * fSyntaxPane.getLineHeight(), arrowStyle);
    }

    private void drawArrow(Graphics g, int x, int y, int arrowStyle)
    {
        int [] polyX;
        int [] polyY;
        int ox, oy;
        
        if(arrowStyle == AFTER_ARROW)
        {
            polyX = sArrow2X;
            polyY = sArrow2Y;

            // For a 16-pixel line, oy = y - (8 - 4) = y - 4, so the polygon's y 1..9 lands at y -
            // 3 .. y + 5.
            oy = y - (fSyntaxPane.getLineHeight() / 2 - 4);
        }
        else
        {
            polyX = sArrowX;
            polyY = sArrowY;

            // For a 16-pixel line, oy = y - ((16 - 10) / 2 - 1) = y - 2, so the polygon's y
            // -10..-2 lands at y - 12 .. y - 4.
            oy = y - ((fSyntaxPane.getLineHeight() - 10)/2 - 1);
        }
        // A zero offset becomes 1, so the polygon's x = 0 points fall on the panel's second pixel
        // column.
        ox = (x == 0 ? 1 : x);
        
        // Shifting copies keeps the static shape arrays unchanged across paints.
        int[] px = new int[polyX.length];
        int[] py = new int[polyY.length];

        int i, len = px.length;
        for(i = 0; i < len; i++)
        {
            px[i] = polyX[i] + ox;
            py[i] = polyY[i] + oy;
        }
        
        // Outline-only arrows ignore the colour mode.
        if(arrowStyle == OUT_ARROW)
        {
            g.setColor(Color.black);
            g.drawPolygon(px, py, px.length);
        }
        else
        {
            if(fDebugMode == BUILD_TIME_MODE)
            {
                g.setColor(Color.yellow);
            }
            else
            {
                g.setColor(Color.green);
            }
            g.fillPolygon(px, py, px.length);
            g.setColor(Color.black);
            g.drawPolygon(px, py, px.length);
        }
    }

    /**
     * Draws a cyan rounded box about three-quarters of the strip width tall, capped at the line
     * height and centred vertically in the line.
     */
    private void drawBookmarkAt(Graphics g, int line, int width)
    {
        // Parsed as (3 * width) >> 2; for width 14 this is 42 >> 2 = 10.
        int lineHeight = 3*width >> 2;
        int bottom = line * fSyntaxPane.getLineHeight();
        
        if(lineHeight > fSyntaxPane.getLineHeight())
        {
            lineHeight = fSyntaxPane.getLineHeight();
        }

        int left = 0;
        // An AWT outline covers width + 1 pixels, so one is taken off to keep the right edge
        // inside the panel.
        width -= 1;

        // Centres the box: with 16-pixel lines and height 10 the top moves down (16 - 10 + 1) / 2
        // = 3 pixels.
        bottom += (fSyntaxPane.getLineHeight() - lineHeight + 1)/2;
        
        g.setColor(Color.cyan);
        g.fillRoundRect(left,bottom,width,lineHeight, 6, 6);
        g.setColor(Color.black);
        g.drawRoundRect(left,bottom,width,lineHeight, 6, 6);
    }
    
    /**
     * Paints bookmarks first, then the debug arrow, then the outlined exec arrows, so later items
     * draw over earlier ones on the same line.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        g.setFont(getFont());
        
        if(fBookmarks != null)
        {
            int i;
            for(i=0; i< fBookmarks.size(); i++)
            {
                drawBookmarkAt(g, ((Integer) fBookmarks.elementAt(i)).intValue(),
                               getWidth());
            }
        }

        if(fCurrentArrowStyle != NO_ARROW && fCurrentLine != NO_LINE)
        {
            // A line outside the document is shown with the after-arrow.
            if(fCurrentLine < 0 || fCurrentLine > fSyntaxPane.getNumLines())
            {
                // The changed style is stored in the field, so it stays AFTER_ARROW until the next
                // arrow-change event sets it again.
                fCurrentArrowStyle = AFTER_ARROW;
            }

            drawArrowAt(g, fCurrentLine, fCurrentArrowStyle, getWidth());
        }

        int i;
        for(i = 0; i < fExecLines.size(); i++)
        {
            drawArrowAt(g, ((Integer) fExecLines.elementAt(i)).intValue(),
                        OUT_ARROW, getWidth());
        }
    }
    
    
    /**
     * Turns gutter mouse actions into whole-line caret moves on the pane; a BadLocationException
     * leaves the caret where it was.
     */
    private class GutterClicker extends MouseAdapter
        implements MouseMotionListener
    {
        
        public void mousePressed(MouseEvent e)
        {
            // On X Windows a middle-button press pastes into the pane instead of moving the caret,
            // as a middle click does there.
            if(PlatformInfo.isXWindows() &&
               (e.getModifiers() & (MouseEvent.BUTTON2_MASK)) != 0)
            {
                fSyntaxPane.paste();
            }
            else
            {
                try
                {
                    // Shift extends the selection to the end of the clicked line; a plain click
                    // puts the caret at that line's start.
                    if(e.isShiftDown())
                        fSyntaxPane.getCaret().moveDot(lineEndFromEvent(e));
                    else
                        fSyntaxPane.getCaret().setDot(lineStartFromEvent(e));
                }
                catch(BadLocationException ble) {}
            }
        }
        
        public void mouseDragged(MouseEvent e)
        {
            // Drags during a middle-button paste on X leave the selection alone.
            if(PlatformInfo.isXWindows() &&
               (e.getModifiers() & (MouseEvent.BUTTON2_MASK)) != 0)
                return;
            
            try
            {
                // Extends the selection from the press point to the end of the line under the
                // pointer, so dragging selects whole lines.
                fSyntaxPane.getCaret().moveDot(lineEndFromEvent(e));
            }
            catch(BadLocationException ble) {}
        }
        
        /**
         * Except after a middle-button paste on X, the caret is extended to the line under the
         * pointer before focus goes back to the text, and on X the selection is then copied, as
         * an X selection would be.
         */
        public void mouseReleased(MouseEvent e)
        {
            boolean middlePaste = PlatformInfo.isXWindows() &&
               (e.getModifiers() & (MouseEvent.BUTTON2_MASK)) != 0;
            
            if(!middlePaste)
            {
                try
                {
                    fSyntaxPane.getCaret().moveDot(lineEndFromEvent(e));
                }
                catch(BadLocationException ble) {}
            }
            
            // Returns focus to the text so that keyboard input goes to the pane after a click in
            // the gutter.
            fSyntaxPane.requestFocus();
            
            if(PlatformInfo.isXWindows() && !middlePaste)
                fSyntaxPane.copy();
        }
        
        public void mouseMoved(MouseEvent e) {}
        
        private int lineStartFromEvent(MouseEvent e)
            throws BadLocationException
        {
            int lineNum = fSyntaxPane.getLineFromY(e.getPoint().y);
            lineNum = Math.max(Math.min(lineNum, fSyntaxPane.getNumLines()-1), 0);
            
            return fSyntaxPane.getLineStart(lineNum);
        }
        
        /**
         * Same clamping as lineStartFromEvent, but returns the line's end offset, which the
         * selection-extending handlers use.
         */
        private int lineEndFromEvent(MouseEvent e)
            throws BadLocationException
        {
            int lineNum = fSyntaxPane.getLineFromY(e.getPoint().y);
            lineNum = Math.max(Math.min(lineNum, fSyntaxPane.getNumLines()-1), 0);
            
            return fSyntaxPane.getLineEnd(lineNum);
        }
    }
}
