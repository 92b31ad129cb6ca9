package com.jidesoft.tooltip;

import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.tooltip.BalloonTip (not served by any
 * registry). Called members only: the content drawn inside its balloon shape, shown in a JIDE
 * popup (jide-oss) with its hot spot at a point of an owner component.
 */
public class BalloonTip extends JComponent {
    private final Component fContent;
    private BalloonShape fShape;
    private JidePopup fPopup;

    public BalloonTip(Component content) {
        fContent = content;
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        setOpaque(false);
        Color bg = UIManager.getColor("ToolTip.background");
        setBackground(bg != null ? bg : new Color(255, 255, 225));
    }

    public Component getContent() {
        return fContent;
    }

    public void setBalloonShape(BalloonShape shape) {
        fShape = shape;
        revalidate();
    }

    /** No shadow is drawn by this stand-in; callers turn it off with null. */
    public void setShadowStyle(Object style) {
    }

    public Insets getInsets() {
        return fShape == null ? super.getInsets() : fShape.getInsets(fContent.getPreferredSize());
    }

    public Dimension getBalloonPreferredSize() {
        return getPreferredSize();
    }

    protected void customizePopup(JidePopup popup) {
    }

    /** Shows the balloon with its hot spot (its arrow's point) at x, y of the owner. */
    public void show(JComponent owner, int x, int y) {
        hide();
        fPopup = new JidePopup();
        fPopup.getContentPane().setLayout(new BorderLayout());
        fPopup.getContentPane().add(this, BorderLayout.CENTER);
        fPopup.setOwner(owner);
        customizePopup(fPopup);
        // the popup takes a point on the screen: its corner is the hot spot's place less the hot spot
        Point at = new Point(x, y);
        SwingUtilities.convertPointToScreen(at, owner);
        if (fShape != null) {
            Point hotSpot = fShape.getHotSpot(getBalloonPreferredSize());
            at.translate(-hotSpot.x, -hotSpot.y);
        }
        fPopup.showPopup(at.x, at.y, owner);
    }

    public void hide() {
        if (fPopup != null) {
            fPopup.hidePopup();
            fPopup = null;
        }
    }

    public boolean isShowing() {
        return fPopup != null && fPopup.isPopupVisible();
    }

    protected void paintComponent(Graphics g) {
        if (fShape == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape outline = fShape.createOutline(getSize(), fContent.getSize());
        g2.setColor(getBackground());
        g2.fill(outline);
        g2.setColor(Color.GRAY);
        g2.draw(outline);
        g2.dispose();
    }
}
