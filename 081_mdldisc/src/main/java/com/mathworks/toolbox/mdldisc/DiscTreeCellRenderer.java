/*
 * Draws each tree cell as a label. The icon shows the node kind: subsystem, block diagram or other
 * block. Each kind has two versions, depending on whether the node has continuous states. Preset
 * items get an edit badge, and discretized items otherwise get a z badge, composed onto the base
 * icon in an off-screen image. The text is white when selected, otherwise black or light gray.
 * paint draws the selection band itself, starting after the icon.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class DiscTreeCellRenderer extends MJLabel implements TreeCellRenderer {

    private boolean hasFocus = false;

    private boolean selected = false;

    private static Class ownClass = null;

    /**
     * ownClass is still null at this point, so the class is looked up by name and kept in both
     * fields; getResource resolves the relative resources/ paths against this class's package.
     */
    private static Class imageLoader = ownClass == null ? ownClass = loadClass("com.mathworks.toolbox.mdldisc.DiscTreeCellRenderer") : ownClass;

    private static ImageIcon blkdg_1 = new ImageIcon(imageLoader.getResource("resources/blockdiagram.gif"));

    private static ImageIcon blkdg_2 = new ImageIcon(imageLoader.getResource("resources/blockdiagram1.gif"));

    private static ImageIcon subsys_1 = new ImageIcon(imageLoader.getResource("resources/subsystem.gif"));

    private static ImageIcon subsys_2 = new ImageIcon(imageLoader.getResource("resources/subsystem1.gif"));

    private static ImageIcon block_1 = new ImageIcon(imageLoader.getResource("resources/block.gif"));

    private static ImageIcon block_2 = new ImageIcon(imageLoader.getResource("resources/block1.gif"));

    private ImageIcon presetImage = new ImageIcon(imageLoader.getResource("resources/edit.gif"));

    private ImageIcon discretizedImage = new ImageIcon(imageLoader.getResource("resources/z.gif"));

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        this.hasFocus = hasFocus;

        selected = sel;

        setFont(new Font(getFont().getName(), Font.PLAIN, getFont().getSize()));

        // Values other than DynamicDiscNode, such as the placeholder root that DiscTree.reset
        // installs, only get their text set.
        if (!(value instanceof DynamicDiscNode)) {

            setText(value.toString());

            return this;

        }

        DynamicDiscNode dNode = (DynamicDiscNode) value;

        setText(dNode.getName());

        setName(dNode.getName());

        ImageIcon image = null;

        if (dNode.getType().equalsIgnoreCase("subsystem"))
            image = (dNode.hasContinuous() ? subsys_1 : subsys_2);
        else if (dNode.getType().equalsIgnoreCase("block_diagram"))
            image = (dNode.hasContinuous() ? blkdg_1 : blkdg_2);
        else
            image = (dNode.hasContinuous() ? block_1 : block_2);

        // Preset takes precedence: a preset item that is also discretized gets only the edit
        // badge.
        if (dNode.getDiscItem().isPreset) {

            // createImage returns null while the window is not displayable; in that case the plain
            // icon is used.
            Image iconImage = MdlDisc.discWindow
                    .createImage(image.getIconWidth(), image.getIconHeight());

            if (iconImage != null) {

                Graphics g = iconImage.getGraphics();

                g.drawImage(image.getImage(), 0, 0, tree.getBackground(), this);

                // The badge is right-aligned at the top: for a 16-pixel icon and an 8-pixel badge
                // it is drawn at x = 8, y = 0.
                g.drawImage(presetImage.getImage(),
                        image.getIconWidth() - presetImage.getIconWidth(), 0, this);

                g.dispose();

                setIcon(new ImageIcon(iconImage));

            } else
                setIcon(image);

        } else if (dNode.isDiscretized()) {

            Image iconImage = MdlDisc.discWindow
                    .createImage(image.getIconWidth(), image.getIconHeight());

            if (iconImage != null) {

                Graphics g = iconImage.getGraphics();

                g.drawImage(image.getImage(), 0, 0, tree.getBackground(), this);

                g.drawImage(discretizedImage.getImage(),
                        image.getIconWidth() - discretizedImage.getIconWidth(), 0, this);

                g.dispose();

                setIcon(new ImageIcon(iconImage));

            } else
                setIcon(image);

        } else
            setIcon(image);

        if (sel) {
            setForeground(Color.white);
        } else {
            boolean isContinuous = ((DynamicDiscNode) value).hasContinuous();
            if (isContinuous)
                setForeground(Color.black);
            else
                setForeground(Color.lightGray);
        }

        return this;

    }

    /**
     * For a selected cell, fills a band one font line high from the text start to the right edge,
     * placed by vertical alignment. It then sets the highlight text colour, replacing the white
     * chosen for selection, before the label paints.
     */
    public void paint(Graphics g) {

        if (getIcon() != null) {

            Color bColor = SystemColor.textHighlight;

            // E.g. a 16-pixel icon with an icon-text gap of 4 gives an offset of 19; a gap of 0
            // gives 16.
            int imageOffset = getIcon().getIconWidth()
                    + Math.max(0, getIconTextGap() - 1);

            int height = Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getHeight();

            if (selected) {

                g.setColor(bColor);

                switch (getVerticalAlignment()) {
                case CENTER:
                    // For a 20-pixel cell and a 16-pixel font line the band starts at y = 20/2 -
                    // 16/2 + 1 = 3.
                    g.fillRect(imageOffset, getHeight() / 2 - height / 2 + 1, getWidth(), height);
                    break;
                case TOP:
                    g.fillRect(imageOffset, 1, getWidth(), height);
                    break;
                case BOTTOM:
                    g.fillRect(imageOffset, getHeight() - height + 1, getWidth(), height);
                    break;
                }

                setForeground(SystemColor.textHighlightText);

            }

        }

        super.paint(g);

    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error that can propagate out
     * of the static initializer above.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
