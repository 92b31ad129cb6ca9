/*
 * Builds a button showing its text before a half-turned copy of a drop-down arrow icon; each click
 * asks the factory for a popup menu and shows it above the button, right-aligned. The icon is
 * built once and shared by all instances, and toolbarStyle applies toolbar button styling while
 * keeping the text visible.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.commons.collections15.Factory;

/**
 * A {@code JButton} with an icon and {@code JPopupMenu} attached to it.
 * Can be styled like a toolbar button that shows a popup menu when pressed.
 */
public class PopupMenuButton implements ComponentBuilder {

    private static final Icon POPUP_ICON = createPopupIcon();

    private final MJButton fButton;

    public PopupMenuButton(final String text,
                           final Factory<JPopupMenu> popupMenuFactory,
                           final boolean toolbarStyle) {
        fButton = new MJButton(text, POPUP_ICON);
        fButton.setHorizontalTextPosition(SwingConstants.LEADING);
        if (toolbarStyle) {
            MJToolBar.configureButton(fButton);
            fButton.unHideText();
        }
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // A menu is requested from the factory on every click; the offsets put the menu's
                // bottom-right corner at the button's top-right corner, e.g. a 100-wide button and
                // a 60x40 menu give (40, -40).
                final JPopupMenu menu = popupMenuFactory.create();
                final Dimension size = menu.getPreferredSize();
                menu.show(fButton, fButton.getWidth() - size.width, -size.height);
            }
        });
    }

    public JButton getComponent() {
        return fButton;
    }

    private static Icon createPopupIcon() {
        final ImageIcon icon = MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon();
        final BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = image.createGraphics();
        // Rotating by pi turns coordinates half a turn about the origin, so drawing at (-w, -h)
        // lands the arrow inside the w by h image, upside down.
        g2d.rotate(Math.PI);
        g2d.drawImage(icon.getImage(), -icon.getIconWidth(), -icon.getIconHeight(), null);
        g2d.dispose();
        return new ImageIcon(image);
    }
}
