package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ComboBoxModel;
import javax.swing.UIManager;

/**
 * {@code WidePopupComboBox} is an {@link MJComboBox} that can be configured
 * to display a dropdown list that is wider than the collapsed combo button
 * itself. The goal, in this case, is to have the combo button display all items
 * using a compressed (e.g., truncated) format but to allow the user to see the
 * item at its unabridged width, when they show the menu portion of the combo.
 *
 */
public abstract class WidePopupComboBox extends MJComboBox {

    // component colors
    private static final Color FOREGROUND = UIManager.getColor("ComboBox.foreground");
    private static final Color BACKGROUND = UIManager.getColor("ComboBox.background");

    //while laying out, the size returned by this combo is its actual layed-out size
    private boolean fLayingOut = false;

    /**
     * Constructs a {@code WidePopupComboBox} instance.
     */
    protected WidePopupComboBox() {
        super();
    }

    protected WidePopupComboBox(final ComboBoxModel<?> aModel) {
        this();
        setModel(aModel);
    }

    /**
     * Returns the preferred size widened to the maximum item width.
     */
    private Dimension getExpandedPreferredSize() {
        // A non-positive maximum item width falls back to the preferred width.
        final int maxWidth = getMaximumItemWidth();
        final Dimension pref = super.getPreferredSize();
        return new Dimension(maxWidth > 0 ? maxWidth : pref.width, pref.height);
    }

    @Override
    public final void doLayout() {
        try {
            // During layout, getSize returns the real size so children are placed within the
            // actual bounds. The finally block restores the wide reporting even if layout throws.
            fLayingOut = true;
            super.doLayout();
        } finally {
            fLayingOut = false;
        }
    }

    @Override
    public final Dimension getSize() {
        Dimension size = super.getSize();
        // Outside layout the reported width is the larger of the actual and item widths: an actual
        // 120 with items of 200 gives 200, while an actual 250 gives 250. Height is unchanged.
        if (!fLayingOut) {
            final Dimension s = size;
            size = new Dimension(getExpandedPreferredSize().width, size.height);
            size.setSize(Math.max(s.getWidth(), size.getWidth()), size.getHeight());
        }
        return size;
    }

    @Override
    public final Rectangle getBounds() {
        // The real location is kept, but with the widened size that getSize reports.
        return new Rectangle(super.getBounds().getLocation(), getSize());
    }

    protected abstract int getMaximumItemWidth();

}
