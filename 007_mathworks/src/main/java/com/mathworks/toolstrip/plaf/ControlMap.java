package com.mathworks.toolstrip.plaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The focusable controls showing in a tab's content, in reading order, for keyboard navigation:
 * next/prev walk that order, left/right/up/down move to the nearest control that way.
 */
public class ControlMap {
    public static class Control {
        private final JComponent fComponent;
        private final Rectangle fBounds;

        Control(JComponent component, Rectangle bounds) {
            fComponent = component;
            fBounds = bounds;
        }

        public JComponent getComponent() {
            return fComponent;
        }
    }

    private final Container fRoot;
    private final List<Control> fControls = new ArrayList<Control>();

    public ControlMap(Container root) {
        fRoot = root;
        collect(root);
        Collections.sort(fControls, new Comparator<Control>() {
            @Override
            public int compare(Control a, Control b) {
                return a.fBounds.x != b.fBounds.x ? a.fBounds.x - b.fBounds.x : a.fBounds.y - b.fBounds.y;
            }
        });
    }

    private void collect(Container container) {
        for (Component c : container.getComponents()) {
            if (!c.isVisible()) {
                continue;
            }
            if (c instanceof AbstractButton || c instanceof JComboBox || c instanceof JTextComponent) {
                JComponent jc = (JComponent) c;
                fControls.add(new Control(jc, SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), fRoot)));
            } else if (c instanceof Container) {
                collect((Container) c);
            }
        }
    }

    public List<Control> getControls() {
        return Collections.unmodifiableList(fControls);
    }

    public Control first() {
        return fControls.isEmpty() ? null : fControls.get(0);
    }

    private int current() {
        for (int i = 0; i < fControls.size(); i++) {
            if (SwingUtilities.isDescendingFrom(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(),
                    fControls.get(i).fComponent)) {
                return i;
            }
        }
        return -1;
    }

    public JComponent next() {
        int i = current();
        return fControls.isEmpty() ? null : fControls.get((i + 1) % fControls.size()).fComponent;
    }

    public JComponent prev() {
        int i = current();
        return fControls.isEmpty() ? null : fControls.get((i <= 0 ? fControls.size() : i) - 1).fComponent;
    }

    public JComponent left() {
        return nearest(-1, 0);
    }

    public JComponent right() {
        return nearest(1, 0);
    }

    public JComponent up() {
        return nearest(0, -1);
    }

    public JComponent down() {
        return nearest(0, 1);
    }

    /** The nearest control from the focused one in the direction (dx, dy), or null. */
    private JComponent nearest(int dx, int dy) {
        int i = current();
        if (i < 0) {
            return first() == null ? null : first().fComponent;
        }
        Rectangle from = fControls.get(i).fBounds;
        Control best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Control c : fControls) {
            long ox = (long) (c.fBounds.getCenterX() - from.getCenterX());
            long oy = (long) (c.fBounds.getCenterY() - from.getCenterY());
            boolean ahead = dx != 0 ? ox * dx > 0 : oy * dy > 0 && Math.abs(ox) < from.width;
            if (c != fControls.get(i) && ahead) {
                long distance = ox * ox + oy * oy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = c;
                }
            }
        }
        return best == null ? null : best.fComponent;
    }
}
