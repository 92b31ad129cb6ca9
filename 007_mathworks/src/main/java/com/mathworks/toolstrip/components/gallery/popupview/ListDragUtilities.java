package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.ImageIcon;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Reordering of list elements by dragging, and the images of elements that drag animations move.
 */
final class ListDragUtilities {
    /** A list model whose elements can be moved. */
    interface MutableListModel {
        void moveElement(int indexFrom, int indexTo);
    }

    private ListDragUtilities() {
    }

    /** Lets the user drag an element of the list to another place; the model moves it. */
    static void install(final JList list) {
        MouseAdapter dragger = new MouseAdapter() {
            private int fFrom = -1;

            @Override
            public void mousePressed(MouseEvent e) {
                fFrom = list.locationToIndex(e.getPoint());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int to = list.locationToIndex(e.getPoint());
                if (fFrom >= 0 && to >= 0 && to != fFrom && list.getModel() instanceof MutableListModel) {
                    ((MutableListModel) list.getModel()).moveElement(fFrom, to);
                    list.setSelectedIndex(to);
                }
                fFrom = -1;
            }
        };
        list.addMouseListener(dragger);
    }

    /** The picture of the element at index, at the given size. */
    @SuppressWarnings("unchecked")
    static Image createElementImage(JList list, int index, Dimension size, boolean selected) {
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
        ListCellRenderer renderer = list.getCellRenderer();
        java.awt.Component c = renderer.getListCellRendererComponent(list, list.getModel().getElementAt(index), index, selected, false);
        c.setSize(size);
        Graphics2D g = image.createGraphics();
        SwingUtilities.paintComponent(g, c, new JLabel(), 0, 0, size.width, size.height);
        g.dispose();
        return image;
    }

    /** Puts the picture of the element at index on the layered pane, over the element. */
    static JComponent addDragComponent(JList list, int index, JLayeredPane layeredPane, Border border, boolean selected) {
        Rectangle bounds = list.getCellBounds(index, index);
        JLabel label = new JLabel(new ImageIcon(createElementImage(list, index, bounds.getSize(), selected)));
        label.setBorder(border);
        Point p = SwingUtilities.convertPoint(list, bounds.getLocation(), layeredPane);
        label.setBounds(p.x, p.y, bounds.width, bounds.height);
        layeredPane.add(label, JLayeredPane.DRAG_LAYER);
        return label;
    }
}
