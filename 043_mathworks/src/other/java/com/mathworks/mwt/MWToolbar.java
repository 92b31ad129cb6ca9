/*
 * Lays out a horizontal row of tools inside a beveled box and wires image buttons to a command
 * center. Every tool goes through addComponent, which records it in a private list and adds it to
 * the panel, so enabling and lookup by name or command walk that list rather than the panel's
 * children. Unless another layout manager is passed in, the nested layout places tools left to
 * right at their preferred widths, centers each one vertically and stretches spacers to nearly
 * full height. The bevel is painted after the children, around the inset edges.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A toolbar is a row of tools, bounded by a beveled box.  It makes it easy to line up
 * MWButtons with commands.
 */
public class MWToolbar extends MWPanel {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private static final int DEFAULT_INSET = 1;
    private static final int DEFAULT_MARGIN = 6;
    /**
     * Default command center for the addImageButton overloads that take none; when it is null,
     * buttons are added without any command registration.
     */
    private MWCommandCenter fCenter;
    /**
     * Holds every component added through addComponent, in insertion order, which is also
     * left-to-right layout order; components added with plain add() are missing here, so
     * setEnabled and getTool never see them.
     */
    private Vector fToolList;
    /**
     * Copied into ToolbarLayout when the constructor runs, so it must hold its final value before
     * setLayout is called.
     */
    private int fMargin = DEFAULT_MARGIN;
    /**
     * Read by getInsets and by paint, which draws the bevel two pixels outside these edges.
     */
    private int fTopInset = DEFAULT_INSET;
    private int fLeftInset = DEFAULT_INSET;
    private int fBottomInset = DEFAULT_INSET;
    private int fRightInset = DEFAULT_INSET;

    /**
     * The LayoutManager that's used to lay out the components in MWToolbar
     */
    private static class ToolbarLayout implements LayoutManager {
        /**
         * Gap before the first tool, counted both in the size methods and in layoutContainer so
         * they agree.
         */
        private static final int LEFT_MARGIN = 5;
        /**
         * Spacers are made this many pixels shorter than the whole toolbar, measured from the full
         * height rather than the space inside the insets.
         */
        private static final int DIVIDER_MARGIN = 4;
        private int fMargin;

        ToolbarLayout(int margin) {
            super();
            fMargin = margin;
        }

        public void addLayoutComponent(String name,
                Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Width is the left margin plus the sum of preferred widths plus side insets, and height
         * is the tallest child plus vertical insets plus the margin; two 24x22 buttons with insets
         * of 1 and margin 6 give 5+48+2 = 55 by 22+2+6 = 30.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = new Dimension(LEFT_MARGIN, 0);
            int n = parent.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension d = c.getPreferredSize();
                dim.width += d.width;
                dim.height = Math.max(dim.height, d.height);
            }
            Insets insets = parent.getInsets();
            dim.width  += insets.left + insets.right;
            dim.height += insets.top  + insets.bottom + fMargin;
            return dim;
        }

        /**
         * Same sums as preferredLayoutSize but over minimum sizes; an empty toolbar yields 5 plus
         * insets wide and insets plus margin high.
         */
        public Dimension minimumLayoutSize(Container parent) {
            Dimension dim = new Dimension(LEFT_MARGIN, 0);
            int n = parent.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension d = c.getMinimumSize();
                dim.width += d.width;
                dim.height = Math.max(dim.height, d.height);
            }
            Insets insets = parent.getInsets();
            dim.width  += insets.left + insets.right;
            dim.height += insets.top  + insets.bottom + fMargin;
            return dim;
        }

        /**
         * Each child gets its preferred width with no wrapping or shrinking, so tools past the
         * right edge are simply placed out of view.
         */
        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            Dimension parentSize = parent.getSize();
            int n = parent.getComponentCount();
            int x = insets.left + LEFT_MARGIN;
            int heightLeft = parentSize.height - insets.top - insets.bottom;
            for (int i = 0; i < n; i++) {
                Component c = parent.getComponent(i);
                Dimension d = c.getPreferredSize();
                // With a 30-pixel toolbar and insets of 1 a spacer becomes 26 high, and the
                // centering below gives y = 1 + (28 - 26) / 2 = 2.
                if (c instanceof MWToolbarSpacer) {
                    // Toolbar spacers are full-height bars
                    d.height = parentSize.height - DIVIDER_MARGIN;
                }
                // Integer division rounds the offset down; a child taller than the inner height
                // gets a negative offset and starts above the top inset.
                c.setBounds(x, insets.top + (heightLeft - d.height) / 2, d.width, d.height);
                x += d.width;
            }
        }
    }

    public MWToolbar() {
        this(null);
    }

    public MWToolbar(MWCommandCenter center) {
        this(center, null);
    }

    /**
     * When the platform appearance code is 1, the margin drops to 4 and the side insets to 0; this
     * happens before ToolbarLayout copies the margin, and a caller-supplied layout never sees the
     * margin at all.
     */
    public MWToolbar(MWCommandCenter center, LayoutManager l) {
        super();
        // Insets are undrawn by default
        setOpaqueInsets(false);
        fCenter = center;

        if (PlatformInfo.getAppearance() == 1) {
            fMargin = 4;
            fLeftInset = 0;
            fRightInset = 0;
        }
        
        if (l == null) {
            setLayout(new ToolbarLayout(fMargin));
        } else {
            setLayout(l);
        }
        fToolList = new Vector();
    }
    
    /**
     * Enables or disables only the tools recorded in the list, each with the same flag as the
     * panel itself.
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        for (Enumeration e = fToolList.elements(); e.hasMoreElements();) {
            ((Component)e.nextElement()).setEnabled(flag);
        }
    }

    /**
     * A fresh Insets is built from the fields on each call; the setters below do not revalidate or
     * repaint, so a new inset shows up only at the next layout or paint.
     */
    public Insets getInsets() {
        return new Insets(fTopInset, fLeftInset, fBottomInset, fRightInset);
    }

    public final void setTopInset(int inset) {
        fTopInset = inset;
    }

    public final void setLeftInset(int inset) {
        fLeftInset = inset;
    }

    public final void setBottomInset(int inset) {
        fBottomInset = inset;
    }

    public final void setRightInset(int inset) {
        fRightInset = inset;
    }

    /**
     *  Add an image button to a toolbar, issuing a particular command when you push the button.
     *  The image will also have a tool tip specified by the string, if any.  The button added
     *  will be returned so that somebody can set the label or make some other changes.
     */
    public MWButton addImageButton(String imageName, int command) {
        return addImageButton(imageName, command, null, fCenter);
    }

    public MWButton addImageButton(String imageName, int command, String tip) {
        return addImageButton(imageName, command, tip, fCenter);
    }

    public MWButton addImageButton(String imageName, int command, MWCommandCenter commandCenter) {
        return addImageButton(imageName, command, null, commandCenter);
    }

    /**
     * The image is looked up by name, and the button is registered with the given center under the
     * command number only if the center is non-null. The tip rectangle is the button's current
     * size moved to the origin; if the button has no size yet, the rectangle is empty, and the tip
     * treats an empty rectangle as covering the whole button.
     */
    public MWButton addImageButton(String imageName, int command, String tip, MWCommandCenter commandCenter) {
        // Get my resource
        MWImageResource ir = new MWImageResource(imageName);
        // Create a button with my image and add it
        MWButton b = new MWButton(ir);
        b.setFocusBehavior(false);
        if (commandCenter != null) {
            commandCenter.addCommandSource(b, command);
        }
        b.setHideBevel(true);
        b.setToolbarBevel(true);
        if (tip != null) {
            Rectangle rect = b.getBounds();
            rect.y = 0;
            rect.x = 0;
            // The tip registers itself as a listener on the button, so no reference
            // to it needs to be kept here
            new MWToolTip(b, tip, rect);
        }
        // The tip text doubles as the component's name, so removeComponent with that same text
        // later finds this button.
        addComponent(b, tip);
        // Hand you a button
        return b;
    }

    public void addComponent(Component c) {
        addComponent(c, LEFT);
    }

    public void addComponent(Component c, String name) {
        c.setName(name);
        addComponent(c, LEFT);
    }

    /**
     * Adds to the list and to the panel in the same order, then validates so the row is laid out
     * again at once.
     */
    public void addComponent(Component c, int side) {
        fToolList.addElement(c);
        add(c);
        validate();
    }

    /**
     * Removes only the first tool whose name equals the argument; tools without a name never
     * match, a null argument throws, and the break also stops iteration right after the vector is
     * changed.
     */
    public void removeComponent(String name) {
        Enumeration e = fToolList.elements();
        while (e.hasMoreElements()) {
            Component c = (Component)e.nextElement();
            if (name.equals(c.getName())) {
                fToolList.removeElement(c);
                remove(c);
                validate();
                break;
            }
        }
    }


    public void addSpacer(int width) {
        addComponent(new MWToolbarSpacer(width));
    }

    public void addSpacer(int width, String name) {
        addComponent(new MWToolbarSpacer(width), name);
    }

    public void addSpacer() {
        addSpacer(MWToolbarSpacer.DEFAULT_WIDTH);
    }

    public void addSpacer(String name) {
        addSpacer(MWToolbarSpacer.DEFAULT_WIDTH, name);
    }

    /**
     * Band spacers use the wider band width and set the band flag on the spacer.
     */
    public void addBandSpacer() {
        addComponent(new MWToolbarSpacer(MWToolbarSpacer.BAND_WIDTH, true));
    }

    public void addBandSpacer(String name) {
        addComponent(new MWToolbarSpacer(MWToolbarSpacer.BAND_WIDTH, true), name);
    }

    /**
     * Get the tool whose action command is given.  Return null if there's no such tool
     * (or if the tool is a spacer or something with no cmd
     */
    public Component getTool(String cmd) {
        // Returns the first listed MWButton whose action command equals cmd; spacers and other
        // non-button tools are skipped.
        Component thisTool;
        for (int i = 0; i < fToolList.size(); i++) {
            thisTool = (Component)fToolList.elementAt(i);
            if ((thisTool instanceof MWButton) &&
                    ((MWButton)thisTool).getActionCommand().equals(cmd)) {
                return thisTool;
            }
        }
        return null;
    }

    /**
     * Same search as the string version but compares the numeric command each button was given.
     */
    public Component getTool(int cmd) {
        Component thisTool;
        for (int i = 0; i < fToolList.size(); i++) {
            thisTool = (Component)fToolList.elementAt(i);
            if ((thisTool instanceof MWButton) &&
                    ((MWButton)thisTool).getCommand() == cmd) {
                return thisTool;
            }
        }
        return null;
    }

    /**
     * Children are painted first so the bevel lands on top of them. With default insets of 1 and a
     * 100x30 size, left is -1, right 101, top -1 and bottom 29, so the outermost lines fall just
     * past the component edges.
     */
    public void paint(Graphics g) {
        Color lo = Decorations.getColor(7);
        Color hi = Decorations.getColor(9);
        super.paint(g);
        Dimension b = getSize();
        int left = fLeftInset - 2;
        int right = b.width - fRightInset + 2;
        int top = fTopInset - 2;
        int bottom = b.height - fBottomInset + 2;
        g.setColor(lo);
        g.drawLine(left+1,  top+1,    right-2,   top+1);
        g.drawLine(left+1,  top+2,    left+1,    bottom-2);
        g.drawLine(left+1,  bottom-1, right-1,   bottom-1);
        g.drawLine(right-1, bottom-2, right-1,   top+1);

        g.setColor(hi);
        g.drawLine(left+2,  bottom-2, right-2,   bottom-2);
        g.drawLine(right-2, bottom-3, right-2,   top+2);
        g.drawLine(left,    top,      right-1,   top);
        g.drawLine(left,    top+1,    left,      bottom-1);

        // This black line overdraws the dark bottom edge drawn above, starting one pixel further
        // left.
        g.setColor(Color.black);
        g.drawLine(left,    bottom-1, right-1,   bottom-1);
    }
}
