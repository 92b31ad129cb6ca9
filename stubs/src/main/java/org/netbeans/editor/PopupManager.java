package org.netbeans.editor;

import java.awt.Rectangle;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the early NetBeans editor library's PopupManager: places a popup component
 * above or below a rectangle of the text component.
 */
public class PopupManager {

    /** Where the popup goes relative to the rectangle. */
    public static final class Placement {
        private final String name;

        private Placement(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** How wide the popup may be. */
    public static final class HorizontalBounds {
        private final String name;

        private HorizontalBounds(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static final Placement Above = new Placement("Above");
    public static final Placement Below = new Placement("Below");
    public static final Placement AbovePreferred = new Placement("AbovePreferred");
    public static final Placement BelowPreferred = new Placement("BelowPreferred");
    public static final HorizontalBounds ViewPortBounds = new HorizontalBounds("ViewPort");
    public static final HorizontalBounds ScrollBarBounds = new HorizontalBounds("ScrollBar");

    protected JComponent popup;
    protected final JTextComponent textComponent;

    public PopupManager(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    public JComponent get() {
        return popup;
    }

    public void install(JComponent popup) {
        Rectangle r = null;
        try {
            r = textComponent.modelToView(textComponent.getCaretPosition());
        } catch (javax.swing.text.BadLocationException e) {
        }
        install(popup, (r == null) ? new Rectangle() : r, AbovePreferred, ViewPortBounds, 0, 0);
    }

    public void install(JComponent popup, Rectangle cursorBounds, Placement placement) {
        install(popup, cursorBounds, placement, ViewPortBounds, 0, 0);
    }

    public void install(JComponent popup, Rectangle cursorBounds, Placement placement,
                        HorizontalBounds horizontalBounds, int horizontalAdjustment, int verticalAdjustment) {
        this.popup = popup;
    }

    public void uninstall(JComponent popup) {
        if (this.popup == popup) this.popup = null;
    }

    /** Bounds (in the text component) for the popup at its preferred size by the rectangle. */
    protected static Rectangle computeBounds(JComponent popup, JComponent view, Rectangle cursorBounds,
                                             Placement placement, HorizontalBounds horizontalBounds) {
        if (popup == null || cursorBounds == null) return null;
        java.awt.Dimension d = popup.getPreferredSize();
        Rectangle visible = view.getVisibleRect();
        int x = Math.max(visible.x, Math.min(cursorBounds.x, visible.x + visible.width - d.width));
        boolean above = (placement == Above || placement == AbovePreferred);
        if (placement == AbovePreferred && cursorBounds.y - d.height < visible.y) above = false;
        if (placement == BelowPreferred && cursorBounds.y + cursorBounds.height + d.height > visible.y + visible.height) above = true;
        int y = above ? cursorBounds.y - d.height : cursorBounds.y + cursorBounds.height;
        return new Rectangle(x, y, d.width, d.height);
    }

    protected static Rectangle computeBounds(JComponent popup, JComponent view, Rectangle cursorBounds,
                                             Placement placement) {
        return computeBounds(popup, view, cursorBounds, placement, ViewPortBounds);
    }
}
