/*
 * Draws a small bevelled button that shows the popup's selected color and opens or closes an
 * MWColorPopup when pressed. The grid, color and selection methods all pass straight through to
 * the popup, so that object holds all color state. Item events from the popup come back through
 * itemStateChanged, which repaints the swatch and re-sends the event to this component's own
 * listeners. Painting reads the popup's showing state and selection each time, so any change must
 * be followed by a repaint.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * <p>A component which presents a pulldown color choice widget.  Uses a MWColorPopup.</p>
 *
 */
public class MWColorChoice extends MWCanvas
                        implements FloaterOwner, MouseListener, ItemListener, ItemSelectable {

    /**
     * A selected color whose int value equals this is drawn as two offset outlines instead of a
     * filled swatch.
     */
    public static final int TRANSPARENT_COLOR = 0;

    public static final int AUTO_SIZE = 0;

    private static final int PREF_WIDTH = 30;
    private static final int PREF_HEIGHT = 20;

    private MWColorPopup fPopup;
    private ItemListener fItemListener;

    /**
     * Create a new MWColorChoice.
     */
    public MWColorChoice() {
        setOpaque(true);
        setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
        fPopup = new MWColorPopup();
        fPopup.setFloaterOwner(this);
        fPopup.addItemListener(this);
        addMouseListener(this);
        // The same forwarder gets both press and motion events, so a press that opens the popup
        // can carry on as a drag into it.
        DragForwarder fw = new DragForwarder(fPopup);
        addMouseListener(fw);
        addMouseMotionListener(fw);
    }
    
    public Dimension getMinimumSize() {
        // Layouts cannot shrink the button below its preferred size, which is 30 by 20 unless
        // changed.
        return getPreferredSize();
    }

    //----------------------------
    // Nice clean decorator pattern to the popup, in case you need extra functionality
    //----------------------------
    /**
     * Get the width of the grid if it's explicitly set, else the default.
     */
    public int getGridWidth() {
        return fPopup.getGridWidth();
    }

    /**
     * Explicitly set the width of the grid.  Specify
     * AUTO_SIZE to compute the size automatically.
     */
    public void setGridWidth(int width) {
        fPopup.setGridWidth(width);
    }

    /**
     * Get the size of each cell in the grid, regardless of
     * whether it's explicitly set or the default.
     */
    public int getCellSize() {
        return fPopup.getCellSize();
    }

    /**
     * Set the size of each cell.  Specify
     * AUTO_SIZE to compute the size automatically.
     */
    public void setCellSize(int sideLength) {
        fPopup.setCellSize(sideLength);
    }

    public int getGridSpacing() {
        return fPopup.getGridSpacing();
    }

    public void setGridSpacing(int numPixels) {
        fPopup.setGridSpacing(numPixels);
    }

    public void addColor(int color) {
        fPopup.addColor(color);
    }

    public void addColor(Color color) {
        fPopup.addColor(color);
    }

    public int getColorAsInt(int index) {
        return fPopup.getColorAsInt(index);
    }

    public Color getColor(int index) {
        return fPopup.getColor(index);
    }

    public int getSelectedColorAsInt() {
        return fPopup.getSelectedColorAsInt();
    }

    public Color getSelectedColor() {
        return fPopup.getSelectedColor();
    }

    public int getSelectedIndex() {
        return fPopup.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        fPopup.setSelectedIndex(index);
    }

    public Object[] getSelectedObjects() {
        return fPopup.getSelectedObjects();
    }
    //---------------------------------


    
    public void addItemListener(ItemListener l)
    {
        // The multicaster chains listeners, so fItemListener stays null until the first add and is
        // null again after the last remove.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    
    public void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }
    
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getItemSelectable() == fPopup) {
            repaint(5);
        }
        if (fItemListener != null) {
            // The event is rebuilt with this component as its source, keeping the ID, item and
            // state change, so listeners never see the popup.
            fItemListener.itemStateChanged(new ItemEvent(this, e.getID(), e.getItem(), e.getStateChange()));
        }
    }
    
    public void paint(Graphics graphics)
    {
        int width = getSize().width;
        int height = getSize().height;
        Rectangle rect = new Rectangle(0, 0, width, height);
        // The bevel is drawn pressed while the popup is open, which is why every toggle and
        // collapse triggers a repaint.
        boolean down = (fPopup != null) && fPopup.isShowing();
        boolean enabled = this.isEnabled();
        Color color = Color.black;
        int midY = height / 2;
        
        // With appearance 1 the pressed button contents are offset by one pixel.
        int xy = (down && PlatformInfo.getAppearance() == 1) ? 1 : 0;
        Decorations.drawButtonBevel(graphics, rect, down, false, enabled);
        
        graphics.setColor(color);
        // These three columns, one, three and five pixels tall, form a right-pointing arrow; at
        // width 30 and height 20 they sit at x 25, 24 and 23 around y 10.
        graphics.drawLine(width - 5 + xy, midY + xy, width - 5 + xy, midY + xy);
        graphics.drawLine(width - 6 + xy, midY - 1 + xy, width - 6 + xy, midY + 1 + xy);
        graphics.drawLine(width - 7 + xy, midY - 2 + xy, width - 7 + xy, midY + 2 + xy);
        
        // An index of -1 means nothing is selected, so only the bevel and arrow are drawn.
        if (fPopup != null && fPopup.getSelectedIndex() != -1)
        {
            if (fPopup.getSelectedColorAsInt() == TRANSPARENT_COLOR) {
                graphics.drawRect(4 + xy, 4 + xy, width - 18, height - 12);
                graphics.drawRect(7 + xy, 7 + xy, width - 18, height - 12);
            } else {
                // At 30 by 20 the outline covers x 4 to 19 and y 4 to 15, and the fill of 14 by 10
                // at (5,5) sits just inside it.
                graphics.drawRect(4 + xy, 4 + xy, width - 15, height - 9);
                graphics.setColor(fPopup.getSelectedColor());
                graphics.fillRect(5 + xy, 5 + xy, width - 16, height - 10);
            }
        }
    
    }

    public void floaterAutoCollapsed(Floater f) {
        // Only the own popup triggers a repaint, which clears the pressed bevel after an automatic
        // collapse.
        if (f == fPopup) {
            repaint(5);
        }
    }
    
    public void mousePressed(MouseEvent e)
    {
        if (fPopup.isShowing()) {
            fPopup.collapse();
        } else {
            // The popup opens at the right edge of the button, level with its top.
            fPopup.show(this, getSize().width, 0);
        }
        repaint(5);
    }
    
    public void mouseClicked(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

}
