package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.actions.BDEAbstractAction;
import com.mathworks.bde.controllers.DiagramController;
import com.mathworks.bde.controllers.DragHandler;
import com.mathworks.mwswing.MJUtilities;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * A block that can be expanded and collapsed by clicking the triangle next to its name.
 * When expanded, its contents are drawn as well. This block is derived from the PortBlock so that it
 * has input and output ports that stay the same when expanded and collapsed.
 */
public abstract class ExpandContractBlock extends PortBlock implements DragHandler {
    public static Color BACKGROUND = new Color(225, 230, 242);
    public static Color BAR = new Color(135, 154, 205);
    public static Font FONT = new Font("Arial", Font.BOLD, 11);
    public static final BasicStroke STROKE = new BasicStroke(1.0f);
    /**
     * Static, so every ExpandContractBlock shares the last value computed in paintDecoration. The
     * expand-button hit test reads this block's own buttonBarHeight instead.
     */
    private static int barHeight = 12;
    private int buttonBarHeight = 12;           //  Bar height of this block, for the hit test
    private ExpandContractThread expandThread = null;   //  Most recently started animation

    protected boolean showContents = false;    //  Whether or not the block is in the expanded mode
    protected int otherHeight = 43;            //  Height to switch to on the next expansion
    private int collapsedHeight = 28;
    /**
     * Written by the animation thread and read on the event thread when setBoundRunnable runs.
     * Each queued run reads whatever value is current at that moment.
     */
    private int setH = 0;                       //  This is needed so that the setBoundRunnable can see it
    private AudioClip clip = null;
    private SetBoundRunnable setBoundRunnable = new SetBoundRunnable();

    static {
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            FONT = new Font("SansSerif", Font.BOLD, 11);
        } else {
            String[] fonts = MJUtilities.getFontList();
            if (Arrays.binarySearch(fonts, "Arial") >= 0) //  Use this font when available
            {
                FONT = new Font("Arial", Font.BOLD, 11);
            } else if (Arrays.binarySearch(fonts, "SansSerif") >= 0) {
                FONT = new Font("SansSerif", Font.BOLD, 11);
            } else {
                FONT = new Font("Serif", Font.BOLD, 11);
            }
        }
    }

    protected ExpandContractBlock() {
        style.setMinimumHeight(collapsedHeight);
    }

    /**
     * This method should be overridden to draw any elements on the ExpandContractBlock other than those things
     * that are drawn normally by a regular Block. This method is equivalent to a paint method.
     */
    public abstract void paintContents(Graphics2D g2d);

    public abstract void paintBar(Graphics2D g, int x, int y, int height);

    public void paint(Graphics2D g) {
        // intentionally empty
    }

    /**
     * Paints the contents if the block is expanded, then the bar, name and expand button,
     * then the super's foreground.
     */
    public void paintForeground(Graphics2D g2d) {
        // Contents are painted first so the bar, name and button are drawn over them.
        if (showContents) {
            paintContents(g2d);
        }

        paintDecoration(g2d);

        super.paintForeground(g2d);
    }


    /**
     * Paints the bar, the block name and the expand button, updating the bar height and
     * collapsed height for the current font.
     */
    private void paintDecoration(Graphics2D g2d) {
        barHeight = getHeightOfBar(g2d);
        buttonBarHeight = barHeight;
        // For example, a 20-pixel bar gives a collapsed height of 32, and a 14-pixel bar gives 28.
        if (barHeight + 12 >= collapsedHeight) {
            collapsedHeight = barHeight + 12;
        } else {
            collapsedHeight = 28;
        }
        g2d.setColor(getForeground());
        paintBar(g2d, 8, 6, barHeight);        //  Draw the bar on the left of the box

        //  Select the color for the font and create an instance of it
        g2d.setColor(getTextColor());
        Font font = new Font(getFont().getName(), getFont().getStyle(), getFont().getSize());
        g2d.setFont(font);

        //Draw the name of the block, using whatever size has been user selected
        Shape oldClip = g2d.getClip();
        // Keeps the name inside the bar. This expects g2d to carry a clip, because getBounds is
        // called on it.
        g2d.setClip(new Rectangle(8, 6, getWidth() - 16, barHeight).intersection(oldClip.getBounds()));
        // The baseline is placed so descenders end at the bottom of the bar.
        g2d.drawString(getName(), 23, 6 + barHeight - g2d.getFontMetrics(font).getDescent());
        g2d.setClip(oldClip);

        // paint the expand button
        g2d.setStroke(STROKE);
        // The button occupies x 12..21 and y top..top+9. wouldLikeToProvideAHandler tests the same
        // box, so change both together. With a 12-pixel bar, top is 7.
        int left = 12;
        int right = left + 9;
        int top = 6 + (barHeight - 9) / 2;
        int bottom = top + 9 - 4;
        if (showContents) {// draw the downpointing triangle
            int barXs[] = {left, right, (left + right + 1) / 2};
            int barYs[] = {top + 1, top + 1, bottom + 1};
            g2d.fillPolygon(barXs, barYs, 3);
        } else { // draw the rightpointing triangle
            int barXs[] = {left, left, (left + right + 1) / 2};
            int barYs[] = {top + 9, top, bottom};
            g2d.fillPolygon(barXs, barYs, 3);
        }
    }

    public int getHeightOfBar(Graphics2D g2d) {
        Font font = new Font(getFont().getName(), getFont().getStyle(), getFont().getSize());
        FontMetrics fontMetrics = g2d.getFontMetrics(font);
        int i = fontMetrics.getHeight();
        // The minimum of 12 keeps (barHeight - 9) / 2 at least 1, so the 9-pixel button stays
        // inside the bar.
        if (i < 12) {
            i = 12;
        }
        return i;
    }

    /**
     * Toggles whether the contents are shown and animates the block to its new height.
     */
    public void expandcontract() {
        // Toggle first: the thread reads showContents to choose its target, and setSize lets the
        // block grow only while expanded.
        setShowContents(!isShowContents());
        swapSize();
    }

    public void swapSize() {    //  animate between the current height and otherHeight
        try {
            runClip();
            // The animation runs off the event thread, and each height change is posted back
            // through invokeLater.
            ExpandContractThread expand = new ExpandContractThread();
            expandThread = expand;
            expand.start();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The sound is loaded once and reused. Any failure to load or play it is ignored, so the
     * toggle still happens.
     */
    private void runClip() {
        try {
            if (clip == null) {
                clip = Applet.newAudioClip(getClass().getResource("/com/mathworks/bde/resources/submodel2.wav"));
            }
            clip.play();
        } catch (Exception error) {
        }
    }

    /**
     * While collapsed, growing the block is limited to the collapsed height.
     */
    public void setSize(int w, int h) {
        int fh;
        // Shrinking always passes through. Growing while collapsed is capped at collapsedHeight.
        if (isShowContents() == false && h > this.getHeight()) {
            fh = collapsedHeight;
        } else {
            fh = h;
        }
        super.setSize(w, fh);
    }

    public boolean isShowContents() {
        return showContents;
    }

    public void setShowContents(boolean bShowContents) {
        if (bShowContents != showContents) {
            showContents = bShowContents;
            repaint();
        }
    }

    public void setShowContentsNoRepaint(boolean bShowContents) {
        showContents = bShowContents;
    }


    public BDEAbstractAction getExpandBlockAction() {
        return new ExpandBlockAction();
    }

    public void setOtherHeight(int otherHeight) {
        this.otherHeight = otherHeight;
    }

    public int getOtherHeight() {
        return otherHeight;
    }

    class ExpandBlockAction extends BDEAbstractAction {
        public ExpandBlockAction() {
            // The label is fixed when the action is built, so after a toggle getExpandBlockAction
            // must be called again for the current label.
            super("Show Block Contents", null, null);
            if (isShowContents()) {
                setName("Hide Block Contents");
            }
        }

        public void actionPerformed(ActionEvent evt) {
            expandcontract();
        }
    }

    class ExpandContractThread extends Thread {
        private ExpandContractThread previous = expandThread;
        private final boolean expanding = showContents;
        private int end;

        public void run() {
            int s = getHeight();
            if (previous != null && previous.isAlive()) {
                try {
                    previous.join();
                } catch (InterruptedException ex) {
                }
                s = previous.end;
            }
            previous = null;
            float steps = 16.f;
            int e = otherHeight;
            if (!expanding) {
                e = collapsedHeight;
            }
            end = e;
            // Runs 17 frames (i = 0..16) about 10 ms apart, interpolating linearly. For example,
            // going from 28 to 120 steps by 5.75 per frame.
            for (int i = 0; i <= steps; i++) {
                double p = i / steps;
                setH = (int) ((1.0 - p) * s + p * e);
                SwingUtilities.invokeLater(setBoundRunnable);
                try {
                    Thread.sleep(10L);
                } catch (Exception ex) {
                }
            }

            if (!expanding) {
                // Remembers the expanded height so the next expansion returns to it.
                otherHeight = s;
            }
        }
    }

    /**
     * Run this runnable to update the height of the block to setH.
     */
    class SetBoundRunnable implements Runnable {
        public void run() {
            setSize(getWidth(), setH);
        }
    }


    // So we support DragHandler if (x,y) are on the expand button
    public DragHandler wouldLikeToProvideAHandler(final MouseEvent evt) {
        DragHandler result;

        //See if the click is on the expand button next to the name.
        final int x = evt.getX() - bounds.x;
        final int y = evt.getY() - bounds.y;
        int xblH = 12;
        int same = xblH + 9;
        int yblH = 6 + (buttonBarHeight - 9) / 2;
        if ((x >= xblH) && (x <= same) && (y <= yblH + 9) && (y >= yblH)) {
            result = this;
        } else {
            result = null;
        }
        return result;
    }

    public void press(final MouseEvent evt, final DiagramController controller) {
    }

    public void drag(final MouseEvent evt, final DiagramController controller) {
    }

    /**
     * A release on the button toggles the block. Press and drag do nothing.
     */
    public void release(final MouseEvent evt, final DiagramController controller) {
        expandcontract();
    }

    public void blocksDropped(Point p, DiagramController controller) {
    }

    public void doubleClick(final MouseEvent event, final DiagramController controller) {
    }

}
