/*
 * Wraps the check box's own look-and-feel UI and adds a mark for the mixed state. Sizing, hit
 * testing, accessibility and install calls go to the delegate unchanged. paint lets the delegate
 * draw the box, then reads the SelectionState client property. For MIXED it finds the icon area by
 * redoing the label layout, then either fills a small green square (Windows XP look) or washes the
 * icon with translucent white. The layout writes into shared static rectangles, so painting must
 * not run on more than one thread at once.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * A UI that can represent 3 states for a checkbox:
 * <ul>
 *  <li>Selected</li>
 *  <li>Not Selected</li>
 *  <li>Mixed</li>
 * </ul>
 */
class TriStateButtonUI extends ButtonUI {
    /**
     * The int arguments widen to floats, so this is Color(1f, 1f, 1f, 0.6f): white at 60% opacity.
     */
    private static final Color ALPHA_SHADOW = new Color(1, 1, 1, 0.6f);
    private static final Color WINDOWS_XP_CHECK_COLOR = new Color(116, 194, 116);
    /**
     * Paints nothing. It only gives the layout a 20 by 20 icon area when the delegate has no
     * default icon to measure.
     */
    private static final Icon MAC_EMPTY_ICON = new Icon() {

        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        public int getIconWidth() {
            return 20;
        }

        public int getIconHeight() {
            return 20;
        }
    };
    /**
     * Scratch objects shared by every instance and reused on each paint, so no memory is allocated
     * per call.
     */
    private static final Dimension size = new Dimension();
    private static final Rectangle viewRect = new Rectangle();
    private static final Rectangle iconRect = new Rectangle();
    private static final Rectangle textRect = new Rectangle();

    private final ButtonUI fDelegate;

    public TriStateButtonUI(ButtonUI delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("'delegate' cannot be null");
        }

        fDelegate = delegate;
    }

    public boolean contains(JComponent c, int x, int y) {
        return fDelegate.contains(c, x, y);
    }

    public Accessible getAccessibleChild(JComponent c, int i) {
        return fDelegate.getAccessibleChild(c, i);
    }

    public int getAccessibleChildrenCount(JComponent c) {
        return fDelegate.getAccessibleChildrenCount(c);
    }

    public Dimension getMaximumSize(JComponent c) {
        return fDelegate.getMaximumSize(c);
    }

    public Dimension getMinimumSize(JComponent c) {
        return fDelegate.getMinimumSize(c);
    }

    public Dimension getPreferredSize(JComponent c) {
        return fDelegate.getPreferredSize(c);
    }

    public void installUI(JComponent c) {
        fDelegate.installUI(c);
    }

    public void uninstallUI(JComponent c) {
        fDelegate.uninstallUI(c);
    }

    //region: Painting for Mixed State
    public void update(Graphics g, JComponent c) {
        //an opaque button gets its whole background filled before the delegate paints
        if (c.isOpaque()) {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }

        // The background is filled before paint(), so the delegate and the mixed mark are drawn
        // over it.
        paint(g, c);
    }

    public void paint(Graphics g, JComponent c) {
        // The delegate draws first, so the mixed mark lands on top of its box.
        fDelegate.paint(g, c);

        // The value is null when the property was never set, and then no mark is drawn.
        final SelectionState state = (SelectionState) c.getClientProperty(CheckBoxTreeCellRenderer.SELECTION_STATE_PROPERTY);
        if (state == SelectionState.MIXED) {
            final Rectangle rect = getIconLocation(g, c);

            if (PlatformInfo.useWindowsXPAppearance()) {
                g.setColor(WINDOWS_XP_CHECK_COLOR);
                // Fills a 7 by 7 square whose corner sits 3 pixels inside the icon's corner. For
                // an icon at (2, 4) it covers x 5 to 11 and y 7 to 13.
                g.fillRect(rect.x + 3, rect.y + 3, 7, 7);
            } else {
                final Graphics2D g2 = (Graphics2D) g;
                // SrcAtop keeps the destination's alpha, so the white wash only tints pixels the
                // delegate already drew and leaves transparent areas clear.
                g2.setComposite(AlphaComposite.SrcAtop);
                g2.setColor(ALPHA_SHADOW);
                g2.fillRect(rect.x, rect.y, rect.width, rect.height);
            }

        }
    }

    /**
     * Repeats the layout a button uses for its icon and text, to find where the box was drawn.
     */
    private Rectangle getIconLocation(Graphics g, JComponent c) {
        final AbstractButton b = (AbstractButton) c;
        g.setFont(c.getFont());
        final FontMetrics fm = g.getFontMetrics();

        final Insets i = c.getInsets();

        // Writes into the shared Dimension, so no new object is created.
        b.getSize(size);

        viewRect.x = i.left;
        viewRect.y = i.top;
        // The insets are taken off both sides. Example: width 100 with left 2 and right 3 gives x
        // 2 and width 95.
        viewRect.width = size.width - (i.right + viewRect.x);
        viewRect.height = size.height - (i.bottom + viewRect.y);

        // layoutCompoundLabel writes its results into these rectangles, so the previous call's
        // values are cleared first.
        iconRect.height = iconRect.width = iconRect.y = iconRect.x = 0;
        textRect.height = textRect.width = textRect.y = textRect.x = 0;

        // A button with its own icon is laid out by that icon. Without one, the UI's default icon
        // size is used, and with no text the icon-text gap is treated as 0.
        final Icon viewIcon = b.getIcon();

        //find the icon width that we would have used
        final Icon emptyIcon;
        // BasicCheckBoxUI extends BasicRadioButtonUI, so for basic-derived UIs getDefaultIcon
        // gives the real check box icon.
        if (fDelegate instanceof BasicRadioButtonUI) {
            final BasicRadioButtonUI ui = (BasicRadioButtonUI) this.fDelegate;
            emptyIcon = ui.getDefaultIcon();
        } else {
            emptyIcon = MAC_EMPTY_ICON;
        }

        //layout the icons
        SwingUtilities.layoutCompoundLabel(c,
                                           fm,
                                           b.getText(),
                                           viewIcon != null ? viewIcon : emptyIcon,
                                           b.getVerticalAlignment(),
                                           b.getHorizontalAlignment(),
                                           b.getVerticalTextPosition(),
                                           b.getHorizontalTextPosition(),
                                           viewRect,
                                           iconRect,
                                           textRect,
                                           b.getText() == null ? 0 : b.getIconTextGap());

        // Returns the shared static rectangle, which the next call overwrites, so the caller must
        // use it right away.
        return iconRect;
    }
    //endregion
}
