/*
 * Builds a small Swing button shown beside a list entry, whose look depends on its type: add and
 * remove use library icons (recolored to a flat gray off Mac), run uses a triangle drawn at
 * construction, and browse shows an enlarged "..." label. The constructor picks the icon or text,
 * sets platform-specific properties and the margins. updateUI installs a basic UI that, off Mac,
 * paints a flat background and border under the content. getMinimumSize depends on the platform
 * and on the grouped flag set through setGrouped.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jetbrains.annotations.Nullable;

/**
 * A small button which appears next to a list entry (e.g., +, &#8722;).
 */
public final class ListEntryButton extends MJButton {

    /**
     * Black on Mac, mid-gray elsewhere; used to tint the flattened icons, draw the run triangle
     * and color the "..." text.
     */
    private static final Color ICON_COLOR =
            PlatformInfo.isMacintosh() ? Color.BLACK : new Color(100, 100, 100);
    /**
     * Side of the square run icon image: 16 pixels, scaled for screen DPI.
     */
    private static final int ICON_SIZE = GuiUtils.scaleForDPI(16);
    private static final Icon DUMMY_ICON = GuiDefaults.createDummyIcon(ICON_SIZE, ICON_SIZE);

    /**
     * Subtracted from the image height to get the run triangle's height; with a 16-pixel image the
     * triangle spans 10 pixels vertically.
     */
    private static final int LINE_CUSHION = 6;

    private final ButtonType fType;
    /**
     * Starts true and is read only by getMinimumSize, and only on Mac.
     */
    private boolean fGrouped;

    public enum ButtonType {
        ADD,
        REMOVE,
        BROWSE,
        RUN
    }

    public ListEntryButton(ButtonType type) {
        this(type, null, null);
    }

    public ListEntryButton(ButtonType type,
                           @Nullable String text,
                           @Nullable String tooltip) {
        fType = type;
        fGrouped = true;

        if (PlatformInfo.isMacintosh()) {
            putClientProperty("JButton.buttonType", "gradient");
            setFocusPainted(false);
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        // i and j become the left and right margins: run gets 2 on the left, browse gets 2 on both
        // sides, and custom text adds 2 on the right.
        int i = 0;
        int j = 0;
        if (fType == ButtonType.ADD) {
            setIcon(deriveIcon(MiscellaneousIcon.ADD_ENTRY.getIcon()));
        } else if (fType == ButtonType.REMOVE) {
            setIcon(deriveIcon(MiscellaneousIcon.REMOVE_ENTRY.getIcon()));
        } else if (fType == ButtonType.RUN) {
            setIcon(createRunIcon());
            i = 2;
        } else {
            setText("...");
            // Makes the "..." label one point larger than the button's current font.
            setFont(getFont().deriveFont(FontSize.createFromPointSize(getFont().getSize() + 1).getJavaSize()));
            setForeground(ICON_COLOR);
            j = 2;
            i = 2;
        }
        // Browse keeps its "..." label and ignores the given text; other types show the text next
        // to their icon.
        if (fType != ButtonType.BROWSE && text != null) {
            setText(text);
            j = 2;
        }
        if (tooltip != null) {
            setToolTipText(tooltip);
        }
        setRolloverEnabled(true);
        setMargin(new Insets(0, i, 0, j));
    }

    @Override
    public void updateUI() {
        // A new BasicButtonUI on each look-and-feel update. Off Mac it paints white on rollover,
        // otherwise the "control" color, then a light gray outline, before the base UI draws the
        // icon and text.
        setUI(new BasicButtonUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                if (!PlatformInfo.isMacintosh()) {
                    // Background
                    if (((AbstractButton) c).getModel().isRollover()) {
                        g.setColor(Color.WHITE);
                    } else {
                        g.setColor(UIManager.getColor("control"));
                    }
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(new Color(180, 180, 180));
                    // Width and height minus one keep the right and bottom edges of the outline
                    // inside the component.
                    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                }
                super.paint(g, c);
            }
        });
    }

    public void setGrouped(boolean grouped) {
        fGrouped = grouped;
    }

    @Override
    public Dimension getMinimumSize() {
        if (PlatformInfo.isMacintosh()) {
            // On Mac a grouped button is at least 24x24 and a standalone one 32x30; elsewhere the
            // minimum is always 20x17.
            return fGrouped ? new Dimension(24, 24) : new Dimension(32, 30);
        }
        return new Dimension(20, 17);
    }

    private Icon deriveIcon(Icon icon) {
        // Mac keeps the icon as given; elsewhere it is flattened and recolored with ICON_COLOR.
        return PlatformInfo.isMacintosh() ? icon : GuiDefaults.flattenIcon(this, icon, ICON_COLOR);
    }

    private static Icon createRunIcon() {
        BufferedImage image = Tweens.createARGBImage(ICON_SIZE, ICON_SIZE);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Inset of the triangle from the left, top and right edges of the image.
        int i = 3;

        GeneralPath triangle = new GeneralPath();
        int height = image.getHeight() - LINE_CUSHION;
        triangle.moveTo(i, i);
        // With a 16-pixel image the triangle height is 10, so the corners are (3,3), (13,8) and
        // (3,13): a right-pointing play shape.
        triangle.lineTo(image.getWidth() - i, i + (height / 2));
        triangle.lineTo(i, i + height);
        triangle.closePath();

        g.setColor(ICON_COLOR);
        if (PlatformInfo.isMacintosh()) {
            g.fill(triangle);
        } else {
            // Off Mac the triangle is outlined with a 1.6-pixel rounded stroke; on Mac it is
            // filled.
            g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(triangle);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
