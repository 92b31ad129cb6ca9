package com.mathworks.bde.elements.lines;

import com.mathworks.bde.elements.EditableText;
import com.mathworks.bde.elements.ElementStyle;
import com.mathworks.bde.elements.blocks.BlockStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextField;

/**
 * The implementation of EditableText for a line object.
 */
public class LineText implements EditableText {
    /** Default for new text labels for lines. */
    private static Font defaultFont = new Font(BlockStyle.defaultFont.getName(), BlockStyle.defaultFont.getStyle(), 12);

    /** Text position on the line, from 0 to 1. */
    private double position = 0.9;

    /** Font for displaying this element */
    private Font font = defaultFont;

    private String text = "unspecified";

    private double currentX = 0;

    private double currentY = 0;

    private Line line;

    private Point textLocation = new Point();

    // The next text in the chain of texts of a line.
    public LineText next = null;

    /**
     * Constructor, invoked by a line when a label is requested.
     *
     * @param line Line element that contains the text.
     */
    public LineText(Line line) {
        this.line = line;
    }

    /**
     * Create a LineText object.
     */
    public LineText(String text) {
        setText(text);
    }

    /**
     * Paint the text on the diagram.
     *
     * @param g The context to paint in.
     */
    public void paint(Graphics2D g) {
        // Requires an owning line, which the LineText(String) constructor leaves null. With
        // TextLocation NONE nothing is painted, and the location used by hit keeps its old value.
        if (line.getStyle().getTextLocation() != LineStyle.TextLocation.NONE) {
            // BlockStyle.TEXTAREA is one shared field used as a stamp. It is filled with this
            // text, sized and painted at the translated origin, and the translation is then undone
            // so later painting is unaffected.
            setupTextArea(BlockStyle.TEXTAREA);

            // Size the shared text area to the text before painting.
            Dimension d = getTextDimension();
            BlockStyle.TEXTAREA.setSize(d);

            getDrawingPosition(d);
            g.translate(textLocation.x, textLocation.y);
            BlockStyle.TEXTAREA.paint(g);
            g.translate(-textLocation.x, -textLocation.y);
            // hit and getTextLocation use this last painted corner, which is (0,0) before the
            // first paint.
            currentX = textLocation.x;
            currentY = textLocation.y;
        }
    }

    /**
     * Compute the location where to draw the text, next to the second point of the line,
     * and store it in <code>textLocation</code>.  Only the TOP text location places the text;
     * for other locations the second point of the line is used as is.
     */
    private void getDrawingPosition(Dimension d) {
        int[] xPoints = line.getXPoints();
        int[] yPoints = line.getYPoints();
        int dx = xPoints[1] - xPoints[0];
        int dy = yPoints[1] - yPoints[0];
        boolean right = dx > 0;
        boolean down = dy > 0;
        // The text is anchored at the second point, which is the far end of a two-point line.
        // Under TOP the text sits above that point: to its left when the line runs right,
        // otherwise starting 5 pixels to its right. Example: d 40x15 and a line from (0,0) to
        // (100,50) give (60,35). A dx of 0 counts as leftward.
        int x = xPoints[1];
        int y = yPoints[1];

        switch (line.getStyle().getTextLocation()) {
            case TOP: {
                if (right && down) {  // Right and Down
                    y -= d.height;
                    x -= d.width;
                } else if (right && !down) { // Right and Up.
                    x -= d.width;
                    y -= d.height;
                } else if (!right && down) {            // Left and Down
                    x += 5;
                    y -= d.height;
                } else if (!right && !down) {
                    y -= d.height;
                    x += 5;
                }

                break;
            }

            default:
                break;
        }

        textLocation.x = x;
        textLocation.y = y;
    }

    /**
     * This method should be used to set the position of the label along the line.
     * The value in <code>d</code> should be a number in the interval (0,1).  The closer to 0,
     * corresponds to the text being placed by the source block; closer to 1, the target.
     *
     * @param d Value, independent variable, indicating where to place this value.
     */
    public void setPosition(double d) {
        position = d;
    }

    /**
     * Accessor for the position along the line in percentain
     *
     * @return Value of position in the line.
     */
    public double getPosition() {
        return position;
    }

    /** A reusable rect. */
    private Rectangle r = new Rectangle();

    /**
     * Identify whether or not the identified point lies within the
     * area where the text was last painted.
     */
    public boolean hit(Point pt) {
        Dimension textDimension = getTextDimension();
        r.x = (int) currentX;
        r.y = (int) currentY;
        r.width = textDimension.width;
        r.height = textDimension.height;

        return r.contains(pt);
    }

    /**
     * Set the string that is displayed at this element.
     *
     * @param s New text.
     */
    public void setText(String s) {
        text = s;
        // A LineText built from a string alone has no line to repaint.
        if (line != null) {
            line.repaint();
        }
    }

    /**
     * Retrieve the string that is displayed at this element.
     *
     * @return The text that represents the line label.
     */
    public String getText() {
        return text;
    }


    /**
     * Nothing to do when editing is finished.
     */
    public void finished() {

    }

    /**
     * Initialize the text field to display the font, gray color and
     * text.
     *
     * @param textArea The text field to configure.
     */
    public void setupTextArea(JTextField textArea) {
        textArea.setText(text);
        textArea.setFont(font);
        textArea.setForeground(Color.gray);
    }

    /**
     * Return the location, number points from the left top, where the text is actually placed.
     *
     * @return textLocation Where on screen the text is placed.
     */
    public Point getTextLocation() {
        return new Point((int) currentX, (int) currentY);
    }

    /**
     * Accessor for the Dimension this text would occupy in the text editor.
     *
     * @return Dimension this text occupies in the editor.
     */
    public Dimension getTextDimension() {
        // Measuring loads this text and font into the shared text area, replacing whatever it
        // held.
        setupTextArea(BlockStyle.TEXTAREA);

        Dimension d = BlockStyle.TEXTAREA.getPreferredSize();
        // hit uses the same widened size that paint does.
        d.width += 4;  // Add a little extra width.

        return d;
    }

    /**
     * Required by the interface; has no effect for line text.
     */
    public void setTruncateName(boolean truncateName) {

    }

    /**
     * Line text is never truncated.
     */
    public boolean isTruncateName() {
        return false;
    }

    /**
     * This method gets the style of the owning line.
     */
    public ElementStyle getStyle() {
        return line.getStyle();
    }

    /**
     * Hide the painted text while it is being edited by using a copy of the style without a text location.
     */
    public void configureStyleForEditing(ElementStyle es) {
        LineStyle ls = (LineStyle) es;
        // The style is copied so es stays unchanged for cancelTextEditing to restore. The copy's
        // NONE location stops paint from drawing the text under the editor.
        LineStyle copyLS = new LineStyle(ls);
        copyLS.setTextLocation(LineStyle.TextLocation.NONE);
        line.setStyle(copyLS);
    }

    public void cancelTextEditing(ElementStyle es) {
        line.setStyle((LineStyle) es);
    }
}
