package com.mathworks.toolbox.coder.wfa;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;

/**
 * An icon-based {@link javax.swing.Action} that can be added to a toolstrip control that
 * will render the HamburgerIcon. All menu items passed to this action will be displayed in the
 * popup menu.
 */
public final class CoderMenuAction extends MJAbstractAction {

    /**
     * Pixels to the right of the source's left edge and below its bottom edge.
     */
    private static final int POPUP_MENU_OFFSET = 2;

    private final JPopupMenu fMenu;
    /**
     * Sources that already carry fMouseListener, so it is added only once per component.
     */
    private final Set<Component> fComponents = new HashSet<>();
    private final MouseListener fMouseListener;
    private final ComponentListener fComponentListener;

    /**
     * True when the source was clicked while the menu was open; the next action then does not
     * reopen it.
     */
    private boolean fIgnoreNext;

    /**
     * Event time at which the menu last hid.
     */
    private long fHideTime;


    @SuppressWarnings({"MagicNumber"})
    public CoderMenuAction() {
        // Patty height and gap of 3, fillets of 4, all DPI-scaled. The patties span 64% of the
        // icon width, and the action name is empty.
        super("",
            new HamburgerIcon(GuiUtils.scaleForDPI(3), GuiUtils.scaleForDPI(3),
                GuiUtils.scaleForDPI(4), GuiUtils.scaleForDPI(4), 0.64, Color.WHITE));

        setTip(CoderResources.getString("wfa.action.menu.tooltip"));
        setComponentName("wfa.button.menu");

        fMenu = new MJPopupMenu();
        fMenu.setName("wfa.menu.hamburger");
        fMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Any hide clears the flag, so a stale value cannot suppress a later open.
                fIgnoreNext = false;
                fHideTime = EventQueue.getMostRecentEventTime();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // This listener is added to the source component so that a click on the button while the
        // popup is shown will dismiss the popup but not re-show it - an intuitive convention
        // for clickable popup menus.
        fMouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Records whether the menu was open at the time of the press; the press itself
                // may already have hidden it.
                fIgnoreNext = fMenu.isVisible() || e.getWhen() == fHideTime;
            }
        };

        // Cleans up after a source component is no longer visible.
        fComponentListener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                // Detaches from the hidden component. If it acts again, it is treated as new and
                // gets the listener back.
                e.getComponent().removeMouseListener(fMouseListener);
                e.getComponent().removeComponentListener(fComponentListener);
                fComponents.remove(e.getComponent());
                fIgnoreNext = false;
            }
        };
    }

    public Component addMenuAction(Action action) {
        return fMenu.add(action);
    }

    public void addMenuItem(JMenuItem menuItem) {
        fMenu.add(menuItem);
    }

    public void addMenuSeparator() {
        fMenu.addSeparator();
    }

    public void clearMenuItems() {
        fMenu.removeAll();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Component) {
            Component source = (Component)e.getSource();

            // If we haven't seen this source before, add the mouse listener.
            boolean showed = fComponents.add(source);
            if (showed) {
                fComponents.add(source);
                source.addMouseListener(fMouseListener);
                source.addComponentListener(fComponentListener);
            }

            // The first action from a new source always shows the menu, whatever the flag says.
            if (showed || !fIgnoreNext) {
                showMenu(source);
            }

            // The flag only ever covers one action.
            fIgnoreNext = false;
        }
    }

    /**
     * Displays the popup menu below the specified source component.
     *
     * @param source Component to anchor to.
     */
    private void showMenu(final @NotNull Component source) {
        // For a 24-pixel-high source, the menu opens at (2, 26) relative to it.
        fMenu.show(source, POPUP_MENU_OFFSET, source.getBounds().height + POPUP_MENU_OFFSET);
    }

    /**
     * Icon which displays colored hamburger (stacked parallel patties) within a rounded
     * rectangle.
     */
    private static class HamburgerIcon implements Icon {
        private static final int PATTY_COUNT = 3;

        private final Color fColor;
        private final int fSize = GuiUtils.scaleForDPI(24);
        private final int fPattyHeight;
        private final int fPattyPadding;
        private final int fPattyFilletSize;
        private final int fBorderFilletSize;
        private final double fPattyWidthRatio;

        HamburgerIcon(final int pattyHeight, final int padding,
                      final int pattyFillet, final int iconFillet,
                      final double pattyWidthRatio, final Color color) {
            fColor = color;
            // Capped at 1 so the patties never exceed the icon width.
            fPattyWidthRatio = Math.min(pattyWidthRatio, 1.0);
            fPattyHeight = pattyHeight;
            fPattyPadding = padding;
            fPattyFilletSize = pattyFillet;
            fBorderFilletSize = iconFillet;
        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            // Rounds to 1, giving a 1-pixel inset for both the patties and the border.
            final int padding = Math.round(0.85f);

            // Calculate offsets
            final double width = fPattyWidthRatio * getIconWidth();
            final int pattyWidth = (int)Math.round(width);
            // Centres the patties horizontally. With a 24-pixel icon and a ratio of 0.64, the
            // width is 15.36, drawn as 15, and x is offset by (int)(1 + 4.32) = 5.
            final int pattyX = (int)((x + padding + (getIconWidth() - width) / 2.0));
            // Centres the stack vertically. Three 3-pixel patties with two 3-pixel gaps make 15,
            // and (24 - 15) / 2 + 1 puts them 5 pixels down.
            final int pattyY = y + padding + (getIconHeight()
                - fPattyPadding * (PATTY_COUNT - 1) - fPattyHeight * PATTY_COUNT) / 2;

            // Works on a copy so the hint, color and stroke don't leak into the caller's Graphics;
            // the copy is disposed at the end.
            final Graphics2D g2 = (Graphics2D)g.create();

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Draw the patties
            g2.setColor(fColor);
            int pattyCurrY = pattyY;
            for (int i = 0; i < PATTY_COUNT; ++i) {
                g2.fillRoundRect(
                    pattyX, pattyCurrY, pattyWidth, fPattyHeight, fPattyFilletSize, fPattyFilletSize);
                pattyCurrY += fPattyHeight;
                // No gap is added after the last patty.
                if (i + 1 < PATTY_COUNT) {
                    pattyCurrY += fPattyPadding;
                }
            }

            // Draw the border
            g2.setStroke(GuiDefaults.TOOLBAR_ICON_STROKE);
            g2.drawRoundRect(
                x + padding,
                y + padding,
                getIconWidth() - (padding * 2),
                getIconHeight() - (padding * 2),
                fBorderFilletSize,
                fBorderFilletSize);

            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return fSize;
        }

        @Override
        public int getIconHeight() {
            // The icon is always square.
            return getIconWidth();
        }
    }
}
