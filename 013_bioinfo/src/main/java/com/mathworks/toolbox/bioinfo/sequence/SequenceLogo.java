/*
 * Paints a sequence logo on a white Swing panel: for each column of a weight matrix it stacks the
 * symbols with nonzero weight as letter glyphs, each stretched to the column width and to a height
 * proportional to its weight, with the largest weight on top. The constructors fix the matrix, the
 * symbol array and whether amino acid or nucleotide colors and axis range apply. paintComponent
 * hands a copied Graphics2D to drawLogo, which draws the axes, tick labels and position numbers
 * and then the glyph stacks. Matrix rows are symbols and columns are positions, and the symbol
 * array is reordered in place on every paint.
 */
package com.mathworks.toolbox.bioinfo.sequence;

import com.mathworks.mwswing.MJPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.Arrays;

public class SequenceLogo extends MJPanel {
    // Constants
    private static final Color[] NT_COLORS = {Color.green, Color.blue,
            Color.orange, Color.red, new Color(153, 50, 255)};
    /**
     * Indexed by getAASequenceColor, which maps residue groups to the first twelve entries and
     * every other symbol to the last.
     */
    private static final Color[] AA_COLORS = {Color.red, Color.yellow,
            Color.blue, Color.orange, new Color(50, 50, 170), Color.cyan,
            Color.lightGray, Color.green, Color.darkGray,
            new Color(180, 90, 180), new Color(130, 130, 210),
            new Color(220, 150, 130), new Color(190, 160, 110)};
    /**
     * Top of the Bits axis for nucleotide logos; drawLogo draws integer ticks from 0 up to this
     * value, so 0, 1 and 2.
     */
    private static final float NT_MAX = 2.00f;
    /**
     * Top of the Bits axis in amino acid mode, giving ticks 0 to 4, and also the divisor in the
     * amino acid glyph height factor 2 / AA_MAX.
     */
    private static final float AA_MAX = 4.32f;

    // Fields and Initial Values

    private boolean isAA = false;
    /**
     * Horizontal pixel gap between adjacent position columns; a column's glyph width is the
     * per-position share of the plot width minus this gap.
     */
    private float x_GAP = 5f;
    /**
     * Starts at the nucleotide range and is raised to AA_MAX by the first drawLogo call in amino
     * acid mode.
     */
    private float y_MAX = NT_MAX;
    /**
     * Together with y_offset this places the plot origin: drawLogo translates x_offset to the
     * right and y_offset below the bottom of the plot area.
     */
    private int x_offset = 50;
    private int y_offset = 50;
    /**
     * Subtracted from both panel width and panel height to get the plot area, leaving room for the
     * labels.
     */
    private int border_width = 150;
    /**
     * Ninety degrees in radians, used to turn text vertical for the position numbers and the y
     * label.
     */
    private double radians = 90 * (Math.PI / 180.0);
    private String y_label = "Bits";
    private String x_label = "Sequence Position";
    private Font s_font = new Font("SansSerif", Font.PLAIN, 10);
    /**
     * Column count taken from the first matrix row; every row must have at least this many
     * entries.
     */
    private int positions;
    private String c_str;
    /**
     * Copy of the paint Graphics made in paintComponent and disposed at the end of drawLogo.
     */
    private Graphics2D graph2d;

    /**
     * Weights indexed as [symbol row][position]; drawLogo pairs row j with the j-th symbol in
     * sorted order.
     */
    private double[][] wtMatrix;
    private char[] symbols;

    /**
     * Constructor for a nucleotide sequence logo
     *
     * @param wtMatrix double[][]
     * @param symbols char[]
     */
    public SequenceLogo(double[][] wtMatrix, char[] symbols) {
        setBackground(Color.white);
        setForeground(Color.black);
        setPreferredSize(600, 400);
        this.wtMatrix = wtMatrix;
        this.symbols = symbols;
        // The position count comes from row 0, so an empty matrix throws
        // ArrayIndexOutOfBoundsException.
        positions = wtMatrix[0].length;
        isAA = false;
    }



    /**
     * Constructor with a specific sequence type
     * @param wtMatrix double[][] for weight matrix
     * @param symbols char[]
     * @param seqType String specify the sequence Type, e.g. "AA", but also
     * works for Nucleotides
     */
    public SequenceLogo(double[][] wtMatrix, char[] symbols, String seqType) {
        setBackground(Color.white);
        setForeground(Color.black);
        setPreferredSize(600, 400);
        this.wtMatrix = wtMatrix;
        this.symbols = symbols;
        positions = wtMatrix[0].length;
        // A case-insensitive match on AA selects amino acid mode; any other value keeps nucleotide
        // mode, and a null seqType throws NullPointerException.
        if (seqType.equalsIgnoreCase("AA")) {
            isAA = true;
        }
    }

    // Methods
    public void setPreferredSize(int x, int y) {
        setPreferredSize(new Dimension(x, y));
    }

    public void paintComponent(Graphics comp) {
        super.paintComponent(comp);
        // Works on a copy, so the translate, rotate and stroke changes made in drawLogo, and its
        // final dispose, leave the component's own Graphics untouched.
        graph2d = (Graphics2D) comp.create();
        // Uses the panel's current size, so the logo rescales when the panel is resized.
        Rectangle rectangle = getBounds();
        drawLogo(graph2d, rectangle.width, rectangle.height);
    }

    /**
     * Matches exact uppercase letters only; lowercase or any other character gets the last
     * NT_COLORS entry.
     */
    Color getNASequenceColor(char si) {
        if (si == 'A') {  // green
            return NT_COLORS[0];
        } else if (si == 'C') { // blue
            return NT_COLORS[1];
        } else if (si == 'G') { // orange
            return NT_COLORS[2];
        } else if (si == 'T') { // red
            return NT_COLORS[3];
        } else if (si == 'U') { // red
            return NT_COLORS[3];
        } else {
            return NT_COLORS[4];
        }
    }

    /**
     * Matches exact uppercase letters only; any unmatched character, including lowercase, gets the
     * last AA_COLORS entry.
     */
    Color getAASequenceColor(char si) {
        if (si == 'D' || si == 'E') { // red
            return AA_COLORS[0];
        } else if (si == 'C' || si == 'M') {
            return AA_COLORS[1];
        } else if (si == 'K' || si == 'R') {
            return AA_COLORS[2];
        } else if (si == 'S' || si == 'T') {
            return AA_COLORS[3];
        } else if (si == 'F' || si == 'Y') {
            return AA_COLORS[4];
        } else if (si == 'N' || si == 'Q') {
            return AA_COLORS[5];
        } else if (si == 'G') {
            return AA_COLORS[6];
        } else if (si == 'L' || si == 'V' || si == 'I') {
            return AA_COLORS[7];
        } else if (si == 'A') {
            return AA_COLORS[8];
        } else if (si == 'W') {
            return AA_COLORS[9];
        } else if (si == 'H') {
            return AA_COLORS[10];
        } else if (si == 'P') {
            return AA_COLORS[11];
        } else {
            return AA_COLORS[12];
        }
    }

    // Sorts the weights in ascending order, moving the characters in index along with them
    void sortWeight(double[] wMatrix, char[] index) {
        double wtTemp;
        char indexTemp;
        int i, j;

        // Exchange sort, quadratic in length: each outer pass leaves the smallest remaining weight
        // at i, and equal weights are not swapped. index must be at least as long as wMatrix.
        for (i = 0; i < wMatrix.length - 1; i++) {
            for (j = i + 1; j < wMatrix.length; j++) {
                if (wMatrix[i] > wMatrix[j]) {
                    wtTemp = wMatrix[j];
                    indexTemp = index[j];
                    wMatrix[j] = wMatrix[i];
                    index[j] = index[i];
                    wMatrix[i] = wtTemp;
                    index[i] = indexTemp;
                }
            }
        }
    }

    double getLogoXScale(FontMetrics fontMetrics, double x_GAP, char s_char) {
        // Returns the factor that stretches the character's advance width to the given pixel
        // width; drawLogo passes the column width, so with length_x 40 and a 7-pixel character the
        // factor is about 5.7.
        return x_GAP / fontMetrics.charWidth(s_char);
    }

    double getLogoYScale(FontMetrics fontMetrics, double y_GAP) {
        // Returns the factor that turns one font height into the given pixel height; drawLogo
        // multiplies it by the weight, so glyph height grows linearly with weight.
        return y_GAP / fontMetrics.getHeight();
    }

    public void drawLogo(Graphics2D g2d, int width, int height) {
        double s_y;
        double s_x;
        double scaleX;
        double scaleY;
        Shape s_shape;
        Shape s_transShape;
        FontRenderContext fontRendContext;

        double[] sortingIndex;
        char[] sortingChar;

        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // For a 600 by 400 panel with 10 positions: max_width 450, max_height 250, length_x = 450
        // / 10 - 5 = 40 (integer division happens before the subtraction), and columns start every
        // 45 pixels.
        int max_height = height - border_width;
        int max_width = width - border_width;
        double length_x = (max_width / positions) - x_GAP;
        // Baseline of the x axis in panel coordinates; after the translate below, y = 0 is the
        // axis and the stacks grow toward negative y.
        int line_y = max_height + y_offset;

        int x_label_y = 60;
        int l_space_x = 20;
        float l_width = 2.5f;

        if (isAA == true) {
            y_MAX = AA_MAX;
        }

        g2d.translate(x_offset, line_y);
        g2d.setColor(Color.black);
        g2d.setStroke(new BasicStroke(l_width));

        // Draws the x axis, then the y axis up to -max_height, both shifted by the stroke width so
        // they sit just outside the glyph area.
        Line2D line = new Line2D.Float(-l_width, l_width, max_width, l_width);
        g2d.draw(line);
        line.setLine(-l_width, l_width, -l_width, (-(float) max_height)
                + l_width);
        g2d.draw(line);

        g2d.setFont(new Font("SansSerif", Font.BOLD, 14));

        // draw y labels
        for (int k = 0; k <= y_MAX; k++) {
            // k is an integer compared with the float y_MAX, so ticks run 0 to 2 for nucleotides
            // and 0 to 4 for amino acids; with max_height 250 and y_MAX 2, the tick for 1 sits at
            // y = -125 + 2.5.
            line.setLine(-l_width, ((-k * (max_height / y_MAX)) + l_width),
                    -(l_width + 5), ((-k * (max_height / y_MAX)) + l_width));
            g2d.draw(line);
            g2d.drawString("" + k, -l_space_x, ((-k * (max_height / y_MAX)) + l_width));
        }

        // draw x label
        FontMetrics f1 = g2d.getFontMetrics();
        // Centers the x label under the axis, 60 pixels below it.
        g2d.drawString(x_label, ((max_width - f1.stringWidth(x_label)) / 2),
                x_label_y);

        // After a rotation of -90 degrees, drawString at (x', y') lands at (y', -x') in axis
        // coordinates. Position numbers are therefore written vertically 25 pixels below the axis
        // near each column, and the y label goes 25.5 pixels left of the axis at mid height.
        g2d.rotate(-radians);
        for (int p = 1; p <= positions; p++) {
            g2d.drawString("" + p, -l_space_x - 5,
                    (float) ((p * (length_x + x_GAP)) - ((length_x + 14.0) / 4.0)));
        }

        g2d.drawString(y_label, (max_height / 2), -25.5f);

        // Undoes the rotation so the glyphs are drawn in plain axis coordinates.
        g2d.rotate(radians);

        s_x = 0;
        s_y = 0;

        sortingIndex = new double[wtMatrix.length];
        // Aliases the symbols field rather than copying it, so the sorts below reorder the
        // caller's array.
        sortingChar = symbols;

        g2d.setFont(s_font);
        FontMetrics fontMetrics = g2d.getFontMetrics(s_font);
        fontRendContext = g2d.getFontRenderContext();

        // Draw bases according to frequency
        for (int i = 0; i < positions; i++) {
            s_x = (i * (length_x + x_GAP));
            s_y = 0;

            for (int j = 0; j < wtMatrix.length; j++) { // copy to sorting array
                sortingIndex[j] = wtMatrix[j][i];
            }
            // Re-sorts symbols alphabetically before each column so that row j again matches the
            // j-th symbol, undoing the weight order left by the previous column's sortWeight.
            Arrays.sort(symbols);
            // Ascending order means smaller weights are drawn first at the bottom and the largest
            // ends up on top.
            sortWeight(sortingIndex, sortingChar);

            for (int k = 0; k < sortingIndex.length; k++) {
                // Zero weights draw nothing and add no height to the stack.
                if (sortingIndex[k] != 0) {
                    c_str = Character.toString(sortingChar[k]);
                    g2d.setFont(s_font);
                    // The glyph outline has its baseline at y = 0, so after the translate to s_y
                    // the letter extends upward from the current top of the stack.
                    s_shape = s_font.createGlyphVector(fontRendContext, c_str)
                            .getGlyphOutline(0);
                    AffineTransform affineTransform = new AffineTransform();
                    scaleX = getLogoXScale(fontMetrics, length_x,
                                           sortingChar[k]);
                    // Amino acid glyphs get an extra factor of 2 / 4.32, about 0.46, so an amino
                    // acid weight of 1 is drawn as tall as a nucleotide weight of about 0.46.
                    if (isAA == true) {
                        scaleY = (2 / AA_MAX) * sortingIndex[k] *
                                 getLogoYScale(fontMetrics, max_height -
                                               l_width);
                    } else {
                        scaleY = sortingIndex[k] *
                                 getLogoYScale(fontMetrics, max_height -
                                               l_width);
                    }

                    // The scale is applied to the shape before the translate, so the scaled glyph
                    // is placed at (s_x, s_y) without the offset itself being scaled.
                    affineTransform.translate(s_x, s_y);
                    affineTransform.scale(scaleX, scaleY);
                    if (isAA == true) {
                        g2d.setPaint(getAASequenceColor(sortingChar[k]));
                    } else {
                        g2d.setPaint(getNASequenceColor(sortingChar[k]));
                    }
                    s_transShape = affineTransform.createTransformedShape(
                            s_shape);
                    g2d.fill(s_transShape);
                    // Raises the top of the stack by the drawn glyph's height plus a 1-pixel gap
                    // before the next letter.
                    s_y = s_y - s_transShape.getBounds2D().getHeight() - 1;
                }
            }
        }
        // Disposes the Graphics it was given, so a caller that passes its own Graphics2D loses it
        // as well.
        g2d.dispose();
    }
}
