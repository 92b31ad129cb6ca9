/*
 * Wraps another ButtonUI, forwards sizing, hit testing, accessibility and install calls to it, and
 * adds a "mixed" mark on top of its painting. After the wrapped UI paints the button normally, the
 * mark is drawn only when the component's "selectionState" client property is
 * SelectionState.MIXED. Its look is chosen by platform appearance checks in a fixed order: XP,
 * Windows 8, Vista, Mac, then a generic wash. The icon's bounds are recomputed on every paint by
 * running Swing's compound-label layout with the button's own text, alignment and gap settings.
 * That layout writes into shared static scratch objects.
 */
package com.mathworks.mwswing.checkboxtree;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

class TriStateButtonUI extends ButtonUI {
    
    /**
     * White at 60% alpha, used only by the generic branch to lighten the icon the wrapped UI
     * already painted.
     */
    private static final Color ALPHA_SHADOW = new Color(1f, 1f, 1f, 0.6f);
    private static final Color WINDOWS_XP_CHECK_COLOR = new Color(116, 194, 116);
    /**
     * The gradient endpoints are fixed user-space points, not offsets from the icon, so the
     * shading is tied to graphics coordinates rather than to where the icon sits.
     */
    private static final Paint WINDOWS_VISTA_CHECK_PAINT_OUTER = new GradientPaint(6f, 4f, new Color(41, 98, 141), 12f, 12f, new Color(25, 59, 85));
    private static final Paint WINDOWS_VISTA_CHECK_PAINT_INNER = new GradientPaint(7f, 5f, new Color(127, 200, 228), 11f, 11f, new Color(37, 89, 140));
    /**
     * Paints nothing. Its 20x20 size gives the layout an icon box when the wrapped UI cannot
     * supply a default icon.
     */
    private static final Icon MAC_EMPTY_ICON = new Icon() {
        @Override
        public void paintIcon(Component component, Graphics graphics, int x, int y) {
        }
        @Override
        public int getIconWidth() {
            return 20;
        }
        @Override
        public int getIconHeight() {
            return 20;
        }
    };
    /**
     * Loaded only on Mac and null elsewhere. It is dereferenced only in the Mac branch of paint,
     * which runs only when isMacintosh is true.
     */
    private static final Icon MAC_MIXED_ICON = PlatformInfo.isMacintosh() ? new ImageIcon(TriStateButtonUI.class.getResource("/com/mathworks/mwswing/checkboxtree/resources/mac_mixed_checkbox.png")) : null;
    /**
     * These scratch objects are shared by every instance and overwritten by each getIconLocation
     * call, so a returned rectangle is valid only until the next call.
     */
    private static final Dimension size = new Dimension();
    private static final Rectangle viewRect = new Rectangle();
    private static final Rectangle iconRect = new Rectangle();
    private static final Rectangle textRect = new Rectangle();
    private final ButtonUI fDelegate;

    /**
     * A null delegate is rejected here, so every forwarding method can call fDelegate without
     * checking it.
     */
    public TriStateButtonUI(final ButtonUI delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("'delegate' cannot be null");
        }
        fDelegate = delegate;
    }

    @Override
    public boolean contains(JComponent component, int x, int y) {
        return fDelegate.contains(component, x, y);
    }

    @Override
    public Accessible getAccessibleChild(JComponent component, int i) {
        return fDelegate.getAccessibleChild(component, i);
    }

    @Override
    public int getAccessibleChildrenCount(JComponent component) {
        return fDelegate.getAccessibleChildrenCount(component);
    }

    @Override
    public Dimension getMaximumSize(JComponent component) {
        return fDelegate.getMaximumSize(component);
    }

    @Override
    public Dimension getMinimumSize(JComponent component) {
        return fDelegate.getMinimumSize(component);
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        return fDelegate.getPreferredSize(component);
    }

    @Override
    public void installUI(JComponent component) {
        fDelegate.installUI(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        fDelegate.uninstallUI(component);
    }

    /**
     * Fills the background only for opaque components, then paints. Without the fill, an opaque
     * button would show stale pixels under the mark.
     */
    @Override
    public void update(Graphics graphics, JComponent component) {
        if (component.isOpaque()) {
            graphics.setColor(component.getBackground());
            graphics.fillRect(0, 0, component.getWidth(), component.getHeight());
        }
        paint(graphics, component);
    }

    @Override
    public void paint(Graphics graphics, JComponent component) {
        final Graphics2D graphics2d = (Graphics2D) graphics;
        // The normal button is painted first, so the mixed mark drawn below lands on top of it.
        fDelegate.paint(graphics, component);
        // If the property is absent this is null and no mark is drawn. A value of any other type
        // throws ClassCastException.
        final SelectionState selectionState = (SelectionState) component.getClientProperty("selectionState");
        if (selectionState == SelectionState.MIXED) {
            final Rectangle iconLocation = getIconLocation(graphics, component);
            if (PlatformInfo.isWindowsXPAppearance()) {
                graphics.setColor(WINDOWS_XP_CHECK_COLOR);
                // Draws a fixed 7x7 green square inset 3 pixels, regardless of the icon size.
                graphics.fillRect(iconLocation.x + 3, iconLocation.y + 3, 7, 7);
            } else if (PlatformInfo.isWindows8Appearance()) {
                // The foreground square starts 2 pixels in, so 2 pixels are left on each side.
                final int widthHeight = iconLocation.width - 4;
                graphics2d.setPaint(component.getBackground());
                // With a 13-pixel icon, widthHeight is 9. The background square spans 11 pixels
                // from offset 1 and the foreground square spans 9 from offset 2, leaving a
                // one-pixel background ring.
                graphics.fillRect(iconLocation.x + 1, iconLocation.y + 1, widthHeight + 2, widthHeight + 2);
                graphics2d.setPaint(component.getForeground());
                graphics.fillRect(iconLocation.x + 2, iconLocation.y + 2, widthHeight, widthHeight);
            } else if (PlatformInfo.isWindowsVistaAppearance()) {
                // The outer square starts 2 pixels in, so 2 pixels are left on each side.
                final int widthHeight = iconLocation.width - 4;
                graphics2d.setPaint(WINDOWS_VISTA_CHECK_PAINT_OUTER);
                // With a 13-pixel icon, the outer square is 9 pixels from offset 2 and the inner
                // one is 7 pixels from offset 3, leaving a one-pixel outer border.
                graphics.fillRect(iconLocation.x + 2, iconLocation.y + 2, widthHeight, widthHeight);
                final int insetSize = widthHeight - 2;
                graphics2d.setPaint(WINDOWS_VISTA_CHECK_PAINT_INNER);
                graphics.fillRect(iconLocation.x + 3, iconLocation.y + 3, insetSize, insetSize);
            } else if (PlatformInfo.isMacintosh()) {
                MAC_MIXED_ICON.paintIcon(component, graphics, iconLocation.x, iconLocation.y + 1);
            } else {
                // SrcAtop draws only where the destination already has alpha, so the white wash
                // tints the painted icon without filling transparent pixels.
                graphics2d.setComposite(AlphaComposite.SrcAtop);
                graphics2d.setColor(ALPHA_SHADOW);
                graphics2d.fillRect(iconLocation.x, iconLocation.y, iconLocation.width, iconLocation.height);
            }
        }
    }

    /**
     * Sets the component's font on the graphics as a side effect, because the text metrics affect
     * where the icon lands. Then it lays out text and icon inside the insets.
     */
    private Rectangle getIconLocation(final Graphics graphics, final JComponent component) {
        final AbstractButton button = (AbstractButton) component;
        graphics.setFont(component.getFont());
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        final Insets componentInsets = component.getInsets();
        button.getSize(size);
        viewRect.x = componentInsets.left;
        viewRect.y = componentInsets.top;
        // For a 100x20 button with 2-pixel insets on every side, the view rectangle is x=2, y=2,
        // width 96, height 16.
        viewRect.width = size.width - (componentInsets.right + viewRect.x);
        viewRect.height = size.height - (componentInsets.bottom + viewRect.y);
        // The icon and text rectangles are cleared because layoutCompoundLabel fills them in and
        // they still hold values from the previous call.
        iconRect.height = iconRect.width = iconRect.y = iconRect.x = 0;
        textRect.height = textRect.width = textRect.y = textRect.x = 0;
        Icon buttonsIcon = button.getIcon();
        // Check box and radio button UIs derived from BasicRadioButtonUI supply their own default
        // icon. Any other delegate falls back to the empty 20x20 icon.
        final Icon defaultIcon = fDelegate instanceof BasicRadioButtonUI ? ((BasicRadioButtonUI) fDelegate).getDefaultIcon() : MAC_EMPTY_ICON;
        SwingUtilities.layoutCompoundLabel(
                component,
                fontMetrics,
                button.getText(),
                buttonsIcon != null ? buttonsIcon : defaultIcon,
                button.getVerticalAlignment(),
                button.getHorizontalAlignment(),
                button.getVerticalTextPosition(),
                button.getHorizontalTextPosition(),
                viewRect,
                iconRect,
                textRect,
                button.getText() == null ? 0 : button.getIconTextGap());
        return iconRect;
    }
}
