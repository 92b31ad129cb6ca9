package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The strip of tabs of a tab panel: one tab per item label, laid side by side on the TOP or BOTTOM
 * orientation and stacked on LEFT or RIGHT (the MWTabPanel constants). Clicking a tab selects it
 * and tells the item listeners. The selected tab is filled with the decorations color of index
 * getSelectedTabColor().
 */
public class MWTab extends MWCanvas implements ItemSelectable {
    private static final int PAD = 8;

    private final Vector fItems = new Vector();
    private int fSelected = -1;
    private int fOrientation = MWTabPanel.TOP;
    private int fStyle = MWTabPanel.DIALOG;
    private int fSelectedTabColor = -1;
    private boolean fScrollable;
    private ItemListener fItemListener;

    public MWTab() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!isEnabled()) return;
                int i = tabAt(e.getX(), e.getY());
                if (i >= 0 && i != fSelected) {
                    select(i);
                    if (fItemListener != null) {
                        fItemListener.itemStateChanged(new ItemEvent(MWTab.this, ItemEvent.ITEM_STATE_CHANGED,
                                fItems.elementAt(i), ItemEvent.SELECTED));
                    }
                }
            }
        });
    }

    public MWTab(int orientation, int style) {
        this();
        fOrientation = orientation;
        fStyle = style;
    }

    public void addItem(String label) {
        fItems.addElement(label);
        if (fSelected < 0) fSelected = 0;
        invalidate();
        repaint();
    }

    public void setItem(String label, int index) {
        fItems.setElementAt(label, index);
        repaint();
    }

    public void remove(int index) {
        fItems.removeElementAt(index);
        if (index < fSelected) fSelected--;
        else if (fSelected >= fItems.size()) fSelected = fItems.size() - 1;
        invalidate();
        repaint();
    }

    public int getItemCount() {
        return fItems.size();
    }

    public String getItem(int index) {
        return (String) fItems.elementAt(index);
    }

    public void select(int index) {
        if (index >= 0 && index < fItems.size()) {
            fSelected = index;
            repaint();
        }
    }

    public int getSelectedIndex() {
        return fSelected;
    }

    public Object[] getSelectedObjects() {
        return fSelected < 0 ? null : new Object[] { fItems.elementAt(fSelected) };
    }

    public synchronized void addItemListener(ItemListener l) {
        fItemListener = java.awt.AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = java.awt.AWTEventMulticaster.remove(fItemListener, l);
    }

    public int getOrientation() {
        return fOrientation;
    }

    public void setOrientation(int orientation) {
        fOrientation = orientation;
        invalidate();
        repaint();
    }

    public int getStyle() {
        return fStyle;
    }

    public void setStyle(int style) {
        fStyle = style;
        repaint();
    }

    public boolean isScrollable() {
        return fScrollable;
    }

    public void setScrollable(boolean scrollable) {
        fScrollable = scrollable;
    }

    public int getSelectedTabColor() {
        return fSelectedTabColor;
    }

    public void setSelectedTabColor(int color) {
        fSelectedTabColor = color;
        repaint();
    }

    private boolean isVertical() {
        return fOrientation == MWTabPanel.LEFT || fOrientation == MWTabPanel.RIGHT;
    }

    private int tabLength(FontMetrics fm, int i) {
        return isVertical() ? fm.getHeight() + PAD : fm.stringWidth(getItem(i)) + 2 * PAD;
    }

    private int tabAt(int x, int y) {
        FontMetrics fm = getFontMetrics(getFont());
        int pos = isVertical() ? y : x;
        for (int i = 0, start = 0; i < fItems.size(); i++) {
            int len = tabLength(fm, i);
            if (pos >= start && pos < start + len) return i;
            start += len;
        }
        return -1;
    }

    /** The font inherited; before the strip is in a window that has one, the default dialog font. */
    public java.awt.Font getFont() {
        java.awt.Font f = super.getFont();
        return f != null ? f : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int len = 0, breadth = fm.getHeight() + PAD;
        for (int i = 0; i < fItems.size(); i++) {
            len += tabLength(fm, i);
            if (isVertical()) breadth = Math.max(breadth, fm.stringWidth(getItem(i)) + 2 * PAD);
        }
        return isVertical() ? new Dimension(breadth, len) : new Dimension(len, breadth);
    }

    public void paint(Graphics g) {
        FontMetrics fm = getFontMetrics(getFont());
        g.setFont(getFont());
        Dimension d = getSize();
        for (int i = 0, start = 0; i < fItems.size(); i++) {
            int len = tabLength(fm, i);
            int x = isVertical() ? 0 : start, y = isVertical() ? start : 0;
            int w = isVertical() ? d.width - 1 : len - 1, h = isVertical() ? len - 1 : d.height - 1;
            if (i == fSelected) {
                g.setColor(fSelectedTabColor >= 0 ? Decorations.getColor(fSelectedTabColor) : Color.white);
                g.fillRect(x, y, w, h);
            }
            g.setColor(isEnabled() ? getForeground() : Color.gray);
            g.drawRect(x, y, w, h);
            g.drawString(getItem(i), x + PAD, y + (h + fm.getAscent() - fm.getDescent()) / 2);
            start += len;
        }
    }
}
