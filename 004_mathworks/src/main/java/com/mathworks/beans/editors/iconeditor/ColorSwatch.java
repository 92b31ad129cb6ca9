/*
 * Small canvas that shows the current foreground and background pixel indices of a palette as
 * overlapping swatches, with a swap control at the lower left. Pressing a swatch toggles its
 * MWColorPopup, and itemStateChanged copies a popup selection back into the matching byte and
 * repaints. Pressing the swap area starts tracking: drags update its highlight, and releasing over
 * it exchanges the two indices through the setters so the popups follow. paint and findPart each
 * derive the same thirds-based layout from the current size, so they must change together.
 */
package com.mathworks.beans.editors.iconeditor;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWColorPopup;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class ColorSwatch extends MWCanvas implements MouseListener, FloaterOwner, ItemListener, MouseMotionListener
{
    /**
     * Part codes are returned by findPart and dispatched in mousePressed.
     */
    private static final int NO_PART = -1;
    private static final int FG_PART = 0;
    private static final int BG_PART = 1;
    private static final int SWAP_PART = 2;

    private ColorMap fColorMap;
    private byte fSelectedFG;
    private byte fSelectedBG;
    private MWColorPopup fPopupFG;
    private MWColorPopup fPopupBG;
    /**
     * fTracking is true only between a press on the swap area and the next release, and
     * fHiliteSwap decides whether the swap control is drawn inverted.
     */
    private boolean fTracking;
    private boolean fHiliteSwap;

    ColorSwatch()
    {
        super(48, 40);


        // The palette is always the Mac icon map, so indices run 0..36 with 0 transparent.
        fColorMap = ColorMap.newColorMap(ColorMap.MAC_ICON);

        fSelectedFG = 1;
        // The background starts on the transparent index, which is 0 for this map, or on 0 if that
        // index were negative. The foreground starts on 1, which is black.
        fSelectedBG = ((fColorMap.getTransparentPixel() >= 0)?
                        (byte)fColorMap.getTransparentPixel() : 0);

        int fg = 0xFF & (int)fSelectedFG;
        int bg = 0xFF & (int)fSelectedBG;
        fPopupFG = new MWColorPopup();
        fPopupFG.setFloaterOwner(this);
        fPopupFG.addItemListener(this);
        fillPopup(fPopupFG);
        fPopupFG.setSelectedIndex(fg);

        fPopupBG = new MWColorPopup();
        fPopupBG.setFloaterOwner(this);
        fPopupBG.addItemListener(this);
        fillPopup(fPopupBG);
        fPopupBG.setSelectedIndex(bg);

        fTracking = false;
        fHiliteSwap = false;

        addMouseListener(this);
        addMouseMotionListener(this);

        // Each popup also gets a DragForwarder added to this canvas's mouse and motion listeners,
        // after the canvas's own listener.
        DragForwarder df = new DragForwarder(fPopupFG);
        addMouseListener(df);
        addMouseMotionListener(df);

        df = new DragForwarder(fPopupBG);
        addMouseListener(df);
        addMouseMotionListener(df);
    }

    private void fillPopup(MWColorPopup popup)
    {
        int transparentPixel = fColorMap.getTransparentPixel();

        // Items are added in map order, so the popup item index equals the pixel index. The
        // transparent index gets addColor(0) rather than a Color.
        for (int i = 0; i < fColorMap.getMapSize(); i++) {
            if (i == transparentPixel) {
                popup.addColor(0);
            } else {
                popup.addColor(fColorMap.getColor((byte)i));
            }
        }
    }

    ColorMap getColorMap()
    {
        return fColorMap;
    }

    byte getSelectedFG()
    {
        return fSelectedFG;
    }

    void setSelectedFG(byte val)
    {
        fSelectedFG = val;
        // The mask turns the signed byte back into 0..255 for the popup index.
        fPopupFG.setSelectedIndex(0xFF & (int)fSelectedFG);
    }

    byte getSelectedBG()
    {
        return fSelectedBG;
    }

    void setSelectedBG(byte val)
    {
        fSelectedBG = val;
        fPopupBG.setSelectedIndex(0xFF & (int)fSelectedBG);
    }

    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        // For a 48x40 canvas: bgw 16, bgh 13, fgw 32, fgh 26. The background swatch sits at
        // (16,13) with size 32x27. The foreground sits at (0,0) with size 32x26 and is drawn
        // afterwards, so it lies on top where they overlap. The swap box sits at (1,27) with size
        // 14x12.
        int bgw = w/3;
        int bgh = h/3;
        int fgw = bgw*2;
        int fgh = bgh*2;


        drawSwatch(g, fSelectedBG, bgw, bgh, w-bgw, h-bgh);
        drawSwatch(g, fSelectedFG, 0, 0, fgw, fgh);
        drawSwap(g, 1, fgh+1, bgw-2, h-fgh-2);
    }

    private void drawSwap(Graphics g, int x, int y, int w, int h)
    {
        int xoff;
        int yoff;

        // Translating lets the drawing use local coordinates, and the matching translate at the
        // end restores the caller's origin.
        g.translate(x, y);

        xoff = w/2;
        yoff = h/2;

        if (fHiliteSwap) {
            g.setColor(Color.black);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.white);
        } else {
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);
            g.setColor(Color.black);
        }

        // Two arrowheads, one at the top left pointing up and one at the bottom right pointing
        // right, are joined by an L-shaped stem.
        g.drawLine(3, 1, 3, 1);
        g.drawLine(2, 2, 4, 2);
        g.drawLine(1, 3, 5, 3);
        g.drawLine(w-2, h-4, w-2, h-4);
        g.drawLine(w-3, h-5, w-3, h-3);
        g.drawLine(w-4, h-6, w-4, h-2);

        g.drawLine(3, 4, 3, h-4);
        g.drawLine(w-5, h-4, 4, h-4);

        g.translate(-x, -y);
    }

    private void drawSwatch(Graphics g, byte pixel, int x, int y, int w, int h)
    {
        g.translate(x, y);


        g.setColor(Color.black);
        // The outline is w-1 by h-1, with extra lines along the bottom and right edges offset by
        // two, giving a one-pixel shadow.
        g.drawRect(0, 0, w-2, h-2);
        g.drawLine(2, h-1, w-1, h-1);
        g.drawLine(w-1, 2, w-1, h-2);

        // The transparent index shows white with two offset outline boxes instead of a colour.
        // With w 32 and h 26, the boxes are 15x13 at (4,4) and (7,7).
        if (pixel == fColorMap.getTransparentPixel()) {
            g.setColor(Color.white);
            g.fillRect(1, 1, w-3, h-3);
            g.setColor(Color.black);
            g.drawRect(4, 4, w-17, h-13);
            g.drawRect(7, 7, w-17, h-13);
        } else {
            g.setColor(fColorMap.getColor(pixel));
            g.fillRect(1, 1, w-3, h-3);


            // The marker colour contrasts with the fill: white on black, black otherwise. The
            // transparent case keeps black.
            if (fColorMap.getColor(pixel).equals(Color.black)) {
                g.setColor(Color.white);
            } else {
                g.setColor(Color.black);
            }
        }


        // A small right-pointing triangle with columns of 1, 3 and 5 pixels is drawn near the
        // right edge at mid-height, in the marker colour.
        int y6 = h/2 - 1;
        int x6 = w - 5;
        g.drawLine(x6, y6, x6, y6);
        g.drawLine(x6-1, y6-1, x6-1, y6+1);
        g.drawLine(x6-2, y6-2, x6-2, y6+2);

        g.translate(-x, -y);
    }

    private int findPart(Point pt)
    {
        int part = NO_PART;
        int w = getSize().width;
        int h = getSize().height;
        int bgw = w/3;
        int bgh = h/3;
        int fgw = bgw*2;
        int fgh = bgh*2;

        // Foreground is tested first, so the overlap with the background goes to the swatch
        // painted on top: (20,20) is FG. The FG and BG tests have no outer bound, so points beyond
        // the top left or bottom right still match them. (5,30) falls to SWAP.
        if (pt.x < fgw && pt.y < fgh) {
            part = FG_PART;
        } else if (pt.x >= bgw && pt.y >= bgh) {
            part = BG_PART;
        } else if (pt.x < bgw && pt.y >= fgh && pt.x >= 0 && pt.y < h) {
            part = SWAP_PART;
        }

        return part;
    }

    public void floaterAutoCollapsed(Floater f)
    {
    }

    public void itemStateChanged(ItemEvent e)
    {
        ItemSelectable is = e.getItemSelectable();

        if (is == fPopupFG) {
            // The popup index is cast back to a byte. Indices above 127 become negative bytes,
            // which the 0xFF masks elsewhere undo.
            fSelectedFG = (byte)fPopupFG.getSelectedIndex();
        } else if (is == fPopupBG) {
            fSelectedBG = (byte)fPopupBG.getSelectedIndex();
        }

        repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        int part = findPart(e.getPoint());

        // Each case first collapses the other popup, so at most one is open. Pressing a swatch
        // whose popup is showing collapses it; otherwise the popup is shown.
        switch (part) {
        case FG_PART:
            if (fPopupBG.isShowing()) {
                fPopupBG.collapse();
            }

            if (fPopupFG.isShowing()) {
                fPopupFG.collapse();
            } else {
                // The popup is anchored at the right edge of the foreground swatch: (31,0) for
                // width 48.
                fPopupFG.show(this, getSize().width/3*2-1, 0);
            }
            break;

        case BG_PART:
            if (fPopupFG.isShowing()) {
                fPopupFG.collapse();
            }

            if (fPopupBG.isShowing()) {
                fPopupBG.collapse();
            } else {
                // The background popup is anchored at the right edge, one third down: (47,13) for
                // a 48x40 canvas.
                fPopupBG.show(this, getSize().width-1, getSize().height/3);
            }
            break;

        case SWAP_PART:
            if (fPopupFG.isShowing()) {
                fPopupFG.collapse();
            }

            if (fPopupBG.isShowing()) {
                fPopupBG.collapse();
            }

            // This starts swap tracking. mouseDragged and mouseReleased ignore events unless this
            // flag is set.
            fTracking = true;
            fHiliteSwap = true;
            repaint();
            break;

        case NO_PART:
        default:
            if (fPopupFG.isShowing()) {
                fPopupFG.collapse();
            }

            if (fPopupBG.isShowing()) {
                fPopupBG.collapse();
            }
            break;
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (!fTracking) {
            return;
        }

        // The canvas repaints only when the pointer crosses into or out of the swap area.
        boolean ht = (findPart(e.getPoint()) == SWAP_PART);
        if (ht != fHiliteSwap) {
            fHiliteSwap = ht;
            repaint();
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (!fTracking) {
            return;
        }

        // The hit test runs before the state is cleared. The swap happens only if the release
        // lands on the swap area, so dragging off cancels it.
        boolean swap = (findPart(e.getPoint()) == SWAP_PART);

        fTracking = false;
        if (fHiliteSwap) {
            fHiliteSwap = false;
            repaint();
        }

        if (swap) {
            byte tmp = fSelectedBG;
            // tmp keeps the old background, because setSelectedBG overwrites it before the
            // foreground is set.
            setSelectedBG(fSelectedFG);
            setSelectedFG(tmp);
            repaint();
        }
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}
}
