package com.mathworks.mwt.latex;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* Component which displays the result of the LaTeX string.
*
* @see TexString
*/
public class TexComponent extends MWCanvas {

/**
 * Constant for left alignment.
 */
    public static final int LEFT   = 0;

/**
 * Constant for center alignment.
 */
    public static final int CENTER = 1;

/**
 * Constant for right alignment.
 */
    public static final int RIGHT  = 2;

    private TexString fTexString;
    private String    fString;
    private int       fDefaultFontSize;
    private int       fAlignment;


/**
 * Creates a component to parse y=ax^2+bx+c.
 */
    public TexComponent() {
        this("y=ax^2+bx+c");
    }

/**
 * Creates a component to parse the given String s.
 */
    public TexComponent(String s) {
        // Set before setText so the first TexString is built at this size.
        fDefaultFontSize = 12;
        fAlignment = LEFT;
        setOpaque(false);
        setText(s);
    }

/**
* Returns the minimum dimensions needed for this component.
* <p>
* @return the minimum dimensions needed for this component
*/
    public Dimension getMinimumSize() {
        // The minimum equals the preferred size, so layouts that honour the minimum never clip the
        // formula.
        return getPreferredSize();
    }


/**
* Returns the desired dimensions for this component.
* <p>
* @return the desired dimensions for this component
*/
    public Dimension getPreferredSize() {
        if (fTexString == null) {
            return new Dimension(0, 0);
        }
        int width   = fTexString.getWidth();
        int ascent  = fTexString.getAscent();
        int descent = fTexString.getDescent();

        // Height covers ascent above the baseline plus descent below it.
        return new Dimension(width,ascent + descent);
    }


/**
 * Change the text to display this String.
 */
    public void setText(String s) {
        // Stored even when parsing fails, so getText can then return text that is not the one
        // displayed.
        fString = s;
        try {
            fTexString = new TexString(fString, fDefaultFontSize);
        }
        catch (IllegalArgumentException e) {
            // parse errors are ignored; the previous TexString is kept
        }

        repaint();
    }

/**
 * Get the text being displayed.
 */
    public String getText() {
        return fString;
    }


/**
 * Sets the default font size.
 */
    public void setDefaultFontSize(int fontSize) {
        // Rebuilds from the stored text; if that fails, the new size is kept but the old rendering
        // stays.
        fDefaultFontSize = fontSize;
        try {
            fTexString = new TexString(fString, fDefaultFontSize);
        }
        catch (IllegalArgumentException e) {
            // parse errors are ignored; the previous TexString is kept
        }

        repaint();
    }

    public int getDefaultFontSize() {
        return fDefaultFontSize;
    }

/**
 * Sets the alignment, which should be one of the constants.
 * Unknown values fall back to LEFT. The component is repainted.
 */
    public void setAlignment(int alignment) {
        switch (alignment){
            case LEFT:
            case CENTER:
            case RIGHT:
                fAlignment = alignment;
                break;
            default:
                fAlignment = LEFT;
        }

        repaint();
    }

/**
 * Gives the current alignment of the component.
 */
    public int getAlignment() {
       return fAlignment;
    }


/**
* Paints the TeX string according to the current alignment,
* vertically centered.
* <p>
* @param g the specified Graphics window
*/
    public void paint(Graphics g) {
        super.paint(g);
        if (fTexString == null) {
            return;
        }

        g.setColor(getForeground());
        g.setFont(getFont());
        Dimension componentSize = getSize();
        int sWidth  = fTexString.getWidth();
        int sHeight = fTexString.getDescent();
        int sAscent = fTexString.getAscent();
        int x  = (componentSize.width - sWidth)/2;
        // Places the baseline so the ascent-plus-descent box is centred. Example: height 100,
        // ascent 20, descent 6 gives 50+10-3 = 57, so the box spans 37 to 63.
        int y  = (componentSize.height/2) + (sAscent/2) - (sHeight/2);
        // fAlignment only ever holds these three values, so one case always replaces the centred x
        // set above.
        switch (fAlignment){
          case LEFT:
            x = 0;
            break;
          case CENTER:
            x = (componentSize.width - sWidth)/2;
            break;
          case RIGHT:
            // If the string is wider than the component, x goes negative and the left part falls
            // outside.
            x = componentSize.width - sWidth;
        }

        fTexString.paint(x,y,g);
    }

///-------------------------------------------------------------------------------------
    private static class TestApp {
        private static class WindowClosing extends WindowAdapter {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        }

        public TestApp() {
            TexComponent c = new TexComponent("y=ax^2 + bx + c");
            c.setBackground(Color.pink);
            c.setForeground(Color.red);
            Font font = new Font("Serif", Font.ITALIC, 10);
            c.setFont(font);
            MWFrame frame = new MWFrame("Tex");
            frame.addWindowListener(new WindowClosing());
            frame.setLocation(40, 60);
            frame.setContentSize(new Dimension(200, 200));
            frame.add(c, "Center");
            frame.setVisible(true);
        }
    }

    public static void main(String[] args) {
        try {
            new TestApp();
        } catch (Throwable excp) {
            excp.printStackTrace();
        }
    }
///-------------------------------------------------------------------------------------
}
