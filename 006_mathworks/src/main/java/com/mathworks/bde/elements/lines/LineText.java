package com.mathworks.bde.elements.lines;

import com.mathworks.bde.elements.blocks.BlockStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JTextField;

/**
 *
 *  class to represent a text annotation on a line.
 *
 */


public class LineText {
    private static final Font defaultFont = new Font("times", Font.PLAIN, 12);
    private Font font = defaultFont;

    /**
     * Fractions along the first segment on each axis; 0.5 is its midpoint.
     */
    private double xPosition = .5f;
    private double yPosition = .5f;
    private int horizontalAlignment = 0;
    private int verticalAlignment = 0;

    //! The text message this annotation displays
    private String text = "unspecified";

    //! The line this text is attached to
    private Line line;

    public LineText next = null;

    public LineText(Line line) {
        this.line = line;
    }

    public LineText(String s) {
        setText(s);
    }

    /**
     * Paints the text at its position along the first segment of the line.
     */
    public void paint(Graphics2D g) {

        int x = getXDrawingPosition();
        int y = getYDrawingPosition();

        // The single shared BlockStyle.TEXTAREA is reloaded with this text's settings before every
        // paint.
        setupTextArea(BlockStyle.TEXTAREA);
        // Translate the graphics so (x,y) is the origin.
        g.translate(x, y);
        BlockStyle.TEXTAREA.paint(g);
        // Undoes the translation so later painting on g is not offset.
        g.translate(-x, -y);
    }

    private int getXDrawingPosition() {
        int[] xPoints = line.getXPoints();
        // Example: xPoints 10 and 110 with xPosition 0.25 give 10 + 25 = 35.
        return xPoints[0] + (int) ((xPoints[1] - xPoints[0]) * xPosition);
    }

    private int getYDrawingPosition() {
        int[] yPoints = line.getYPoints();
        return yPoints[0] + (int) ((yPoints[1] - yPoints[0]) * yPosition);
    }


    public void setTextColor(Color c) {
    }
    public Color getTextColor() {
        return null;
    }
    public void setXPosition(double xPos) {
        xPosition = xPos;
    }
    public double getXPosition() {
        return xPosition;
    }
    public void setYPosition(double yPos) {
        yPosition = yPos;
    }
    public double getYPosition() {
        return yPosition;
    }
    public void setHorizontalAlignment(int alignment) {
        horizontalAlignment = alignment;
    }
    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }
    public void setVerticalAlignment(int alignment) {
        verticalAlignment = alignment;
    }
    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setText(String value) {
        text = value;
        // a text created without a line has nothing to repaint
        if (line != null) {
            line.repaint();
        }
    }

    public String getText() {
        return text;
    }
    public void finished() {
        // don't do anything
    }


    public void setupTextArea(JTextField field) {
         field.setText(text);
         field.setFont(font);
         // Needs an attached line; a LineText made from a String has none.
         field.setForeground(line.getForeground());
    }

    /**
     * Return the location at which this text should be displayed
     */
    public Point getTextLocation() {
        // Placed 2 pixels right of the anchor point.
        return new Point(getXDrawingPosition()+2,getYDrawingPosition());
    }

    public Dimension getTextDimension() {
        // Loading the field first makes the preferred size reflect this text and font.
        setupTextArea(BlockStyle.TEXTAREA);
        return BlockStyle.TEXTAREA.getPreferredSize();
    }

    public void setTruncateName(boolean b) {
        return;
    }

    public boolean isTruncateName() {
        return false;
    }
}
