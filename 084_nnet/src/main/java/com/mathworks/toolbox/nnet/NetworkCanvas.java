/*
 * Draws a fixed left-to-right diagram of a feed-forward network with one, two or three layers,
 * described by a vector of strings. The constructor reads the type tag and sizes, then a build
 * method creates each input, weight, bias, net input function, transfer function and connecting
 * line at grid positions, passing this canvas to every element. Painting goes through an offscreen
 * image: paint and update both call bufferedPaint, which clears the buffer and calls draw to paint
 * the lines, blocks and labels held in the three vectors, then copies the image to the screen.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class NetworkCanvas extends MWCanvas {

    /**
     * Reused across paints; bufferedPaint rebuilds it whenever it is null or the canvas size
     * differs from offscreenDim.
     */
    private Image offscreenImage = null;
    private Dimension offscreenDim;
    private Graphics offscreenGraphics;
    /**
     * Static, so every canvas shares one value; draw passes it to each element's paint call along
     * with the Graphics.
     */
    private static int gridSize = 10;
    /**
     * Package-visible lists read by draw, which casts blocks to NNBlock, lines to NNLine and
     * labels to NNLabel, so an element of another type here throws ClassCastException while
     * painting. Nothing in this class adds to them directly.
     */
    Vector blocks = new Vector();
    Vector lines = new Vector();
    Vector labels = new Vector();

    /**
     * Element 0 picks the layout and the rest are strings, with sizes parsed by Integer.parseInt,
     * so a non-numeric size throws NumberFormatException and a short vector throws
     * ArrayIndexOutOfBoundsException. "ff1" needs 5 elements, "ff2" 8 and "ff3" 11; a null tag
     * throws NullPointerException at the first equals call.
     */
    public NetworkCanvas(Vector diagramInfo) {
        setSize(100, 100);
        setBackground(Color.white);

        String diagramType = (String) diagramInfo.elementAt(0);

        if (diagramType.equals("ff1")) {
            buildFF1(Integer.parseInt((String) diagramInfo.elementAt(1)),
                     Integer.parseInt((String) diagramInfo.elementAt(2)),
                     (String) diagramInfo.elementAt(3),
                     (String) diagramInfo.elementAt(4));
        } else if (diagramType.equals("ff2")) {
            // Java evaluates arguments left to right, so i++ hands out indices 1 through 7 in
            // parameter order: R, S1, netInputFcn1, transferFcn1, S2, netInputFcn2, transferFcn2.
            int i = 1;

            buildFF2(Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     (String) diagramInfo.elementAt(i++),
                     (String) diagramInfo.elementAt(i++),
                     Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     (String) diagramInfo.elementAt(i++),
                     (String) diagramInfo.elementAt(i++));
        } else if (diagramType.equals("ff3")) {
            // Same counter scheme over indices 1 through 10, with S3 at index 8 and the third
            // layer's functions at 9 and 10.
            int i = 1;

            buildFF3(Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     (String) diagramInfo.elementAt(i++),
                     (String) diagramInfo.elementAt(i++),
                     Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     (String) diagramInfo.elementAt(i++),
                     (String) diagramInfo.elementAt(i++),
                     Integer.parseInt((String) diagramInfo.elementAt(i++)),
                     (String) diagramInfo.elementAt(i++),
                     (String) diagramInfo.elementAt(i++));
        } else {
            // No build method runs, so this label at grid position (2, 2) is the only element
            // created.
            new NNLabel(this, 2, 2, "No diagram available for this network.");
        }
    }

    /**
     * Lays out one layer from origin (5, 5): input, input weight and bias in the first column, net
     * input function two rows down, transfer function to its right, then five joining lines. With
     * x = y = 5 the input line runs from (6, 6) to (9, 6), the weight and bias lines meet at (15,
     * 8), and the output line runs from (21, 8) to (23, 8).
     */
    private void buildFF1(int R, int S1,
                          String netInputFcn1, String transferFcn1)
    {
        int x, y;
        int[][] points;

        x = 5; y = 5;
        new NNInput(this, x, y, R);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn1);
        new NNTransferFcn(this, x + 14, y, transferFcn1, S1);

        points = new int[][]{{x + 1, y + 1}, {x + 4, y + 1}};
        new NNLine(this, points);

        points = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points);

        points = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points);

        points = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points);

        points = new int[][]{{x + 16, y + 3}, {x + 18, y + 3}};
        new NNLine(this, points);

    }

    /**
     * Draws the first layer as buildFF1 does, then shifts x by 14 and draws a second layer that
     * starts with a layer weight instead of an input weight.
     */
    private void buildFF2(int R, int S1,
                         String netInputFcn1, String transferFcn1,
                         int S2,
                         String netInputFcn2, String transferFcn2)
    {
        int x, y;
        int[][] points1, points2, points3, points4, points;

        x = 5; y = 5;
        new NNInput(this, x, y, R);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn1);
        new NNTransferFcn(this, x + 14, y, transferFcn1, S1);

        points1 = new int[][]{{x + 1, y + 1}, {x + 4, y + 1}};
        new NNLine(this, points1);
        points2 = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points2);
        points3 = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points3);
        points4 = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points4);
        // Row y + 1 instead of y + 3 so the output lines up with the next layer's weight: it ends
        // at (23, 6), which for the shifted x = 19 is (x + 4, y + 1), the same offset where the
        // input line meets the first weight.
        points = new int[][]{{x + 16, y + 1}, {x + 18, y + 1}};
        new NNLine(this, points);

        // second layer, shifted right of the first
        x += 14;
        new NNLayerWeight(this, x + 4, y, 2, 1);
        new NNBias(this, x + 4, y + 4, 2);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn2);
        new NNTransferFcn(this, x + 14, y, transferFcn2, S2);
        new NNLine(this, points2);
        points = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points);

        // Only the final output stays on row y + 3, level with its net input function; with x = 19
        // it runs from (35, 8) to (37, 8).
        points = new int[][]{{x + 16, y + 3}, {x + 18, y + 3}};
        new NNLine(this, points);

    }

    /**
     * Repeats the buildFF2 pattern for a third layer: x takes the values 5, 19 and 33, every
     * output but the last leaves on row y + 1, and the final output runs from (49, 8) to (51, 8).
     */
    private void buildFF3(int R, int S1,
                          String netInputFcn1, String transferFcn1,
                          int S2,
                          String netInputFcn2, String transferFcn2,
                          int S3,
                          String netInputFcn3, String transferFcn3)
    {
        int x, y;
        int[][] points1, points2, points3, points4, points;

        x = 5; y = 5;
        new NNInput(this, x, y, R);
        new NNInputWeight(this, x + 4, y, 1, 1);
        new NNBias(this, x + 4, y + 4, 1);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn1);
        new NNTransferFcn(this, x + 14, y, transferFcn1, S1);

        points1 = new int[][]{{x + 1, y + 1}, {x + 4, y + 1}};
        new NNLine(this, points1);
        points2 = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points2);
        points3 = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points3);
        points4 = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points4);
        points = new int[][]{{x + 16, y + 1}, {x + 18, y + 1}};
        new NNLine(this, points);

        // second layer, shifted right of the first
        x += 14;
        new NNLayerWeight(this, x + 4, y, 2, 1);
        new NNBias(this, x + 4, y + 4, 2);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn2);
        new NNTransferFcn(this, x + 14, y, transferFcn2, S2);
        new NNLine(this, points2);
        points = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 16, y + 1}, {x + 18, y + 1}};
        new NNLine(this, points);

        // third layer, shifted right of the second
        x += 14;
        // Placed at (37, 5), one row above where the second layer's output line ends at (37, 6).
        new NNLayerWeight(this, x + 4, y, 3, 2);
        new NNBias(this, x + 4, y + 4, 3);
        new NNNetInputFcn(this, x + 10, y + 2, netInputFcn3);
        new NNTransferFcn(this, x + 14, y, transferFcn3, S3);
        new NNLine(this, points2);
        points = new int[][]{{x + 8, y + 1}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 8, y + 5}, {x + 10, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 12, y + 3}, {x + 14, y + 3}};
        new NNLine(this, points);
        points = new int[][]{{x + 16, y + 3}, {x + 18, y + 3}};
        new NNLine(this, points);

    }

    /**
     * Paints lines first, then blocks, then labels, so later items cover earlier ones where they
     * overlap, such as line ends under a block. When called from bufferedPaint the Graphics is the
     * offscreen one.
     */
    public void draw(Graphics g) {
        int i;

        for (i = 0; i < lines.size(); i++) {
            ((NNLine) lines.elementAt(i)).paint(g, gridSize);
        }

        for (i = 0; i < blocks.size(); i++) {
            ((NNBlock) blocks.elementAt(i)).paint(g, gridSize);
        }

        for (i = 0; i < labels.size(); i++) {
            ((NNLabel) labels.elementAt(i)).paint(g, gridSize);
        }
    }

    /**
     * Creates the offscreen image lazily and again after any resize, disposing the old Graphics
     * first. The null test comes first so offscreenDim is not read before it has been set.
     */
    public void bufferedPaint(Graphics g) {
        Dimension d = getSize();
        if ((offscreenImage == null) ||
            (d.width != offscreenDim.width) || (d.height != offscreenDim.height)) {
                if (offscreenGraphics != null) offscreenGraphics.dispose();
                offscreenImage = createImage(d.width, d.height);
                // createImage can return null, for example while the component is not yet
                // displayable; painting is then skipped and the next call tries again because
                // offscreenImage is still null.
                if (offscreenImage == null)
                    return;
                offscreenDim = d;
                offscreenGraphics = offscreenImage.getGraphics();
                // Set once per buffer, so it is applied again each time the buffer is rebuilt.
                offscreenGraphics.setFont(new Font("helvetica", Font.PLAIN, 10));
        }
        // Filling with the background clears the previous frame, since the same image is reused
        // between calls.
        offscreenGraphics.setColor(getBackground());
        offscreenGraphics.fillRect(0, 0, d.width, d.height);
        offscreenGraphics.setColor(getForeground());
        draw(offscreenGraphics);
        g.drawImage(offscreenImage, 0, 0, null);
    }

    public void paint(Graphics g) {
        bufferedPaint(g);
    }

    /**
     * Goes straight to paint instead of the inherited update; bufferedPaint fills the whole area
     * itself.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
