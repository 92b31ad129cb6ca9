/*
 * A toolbar toggle button split in two: a main area on the left and a DROP_DOWN_WIDTH-pixel strip
 * with an arrow on the right. Mouse events over the main area are handled here and run the
 * shortcut action on a click once the ready check passes. All other events go to the normal toggle
 * handling. paintContent draws the outline, divider and arrow and then asks the subclass for the
 * main content. The preferred size is the subclass's main size plus the strip. Subclasses supply
 * only paintMainContent and getMainPreferredSize.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.toolbox.coder.wfa.toolbar.WorkflowToolbar;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public abstract class DropDownButton extends MJToggleButton implements ToolbarButton {
    public final static int DROP_DOWN_WIDTH = 18;

    private final static int ARROW_WIDTH = 9;
    private final static int ARROW_HEIGHT = 6;

    /**
     * Action run by a click in the main area; it must be set before such a click reaches
     * processMouseEvent.
     */
    private Runnable fShortcutAction;
    /**
     * Readiness check for the main area; null means always ready.
     */
    private ReturnRunnable<Boolean> fReady;

    protected DropDownButton() {
        // Test hook exposing click points. For a 100x24 button the arrow centre is (100 - 9 + 1,
        // 12) = (92, 12) and the main-area centre is ((100 - 18 - 1) / 2, 12) = (40, 12).
        putClientProperty("mwjavaguitest.instance", (new ComponentBuilder() {
            public JComponent getComponent() {
                return DropDownButton.this;
            }

            public Point getDropDownArrowCenter() {
                return new Point(DropDownButton.this.getWidth() - DROP_DOWN_WIDTH / 2 + 1, DropDownButton.this.getHeight() / 2);
            }

            public Point getButtonAreaCenter() {
                return new Point((DropDownButton.this.getWidth() - DROP_DOWN_WIDTH - 1) / 2, DropDownButton.this.getHeight() / 2);
            }
        }));
    }

    public final void paintComponent(Graphics graphics) {
        ToolbarUtils.paint(this, graphics);
    }

    protected void processMouseEvent(MouseEvent e) {
        // Clicks left of the drop-down area run the shortcut action once the button is ready.
        if (e.getX() < getWidth() - DROP_DOWN_WIDTH && (fReady == null || fReady.run())) {
            if (e.getID() == MouseEvent.MOUSE_CLICKED && this.isEnabled()) {
                fShortcutAction.run();
            }
        } else {
            super.processMouseEvent(e);
        }

    }

    public void setShortcutAction(Runnable action) {
        fShortcutAction = action;
    }

    public void setReady(ReturnRunnable<Boolean> codeReady) {
        fReady = codeReady;
    }

    public final void paintContent(Graphics2D graphics) {
        // Corner arcs are half the height. insideButtonArea is the outline minus everything left
        // of the strip, so only the drop-down strip remains.
        RoundRectangle2D.Double outside = new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, getHeight() / 2, getHeight() / 2);
        Area insideButtonArea = new Area(outside);
        insideButtonArea.subtract(new Area(new Rectangle2D.Double(0, 0, getWidth() - DROP_DOWN_WIDTH, getHeight())));
        // When selected, the strip is filled and the colour switches to white, so the outline,
        // divider and arrow below are drawn in white.
        if (this.isSelected()) {
            graphics.setColor(WorkflowToolbar.HOVER_BACKGROUND);
            graphics.fill(insideButtonArea);
            graphics.setColor(Color.WHITE);
        }

        graphics.setStroke(new BasicStroke(1.5f));
        graphics.draw(outside);
        // Divider one pixel left of the strip, at x = width - 19.
        graphics.draw(new Line2D.Double(getWidth() - DROP_DOWN_WIDTH - 1, 0, getWidth() - DROP_DOWN_WIDTH - 1, getHeight()));

        graphics.setStroke(new BasicStroke(0.6f));

        GeneralPath arrow = new GeneralPath();
        // Triangle with integer halves 9, 4 and 3; for a 100x24 button its corners are (86, 9),
        // (94, 9) and tip (90, 15).
        arrow.append(new Line2D.Double(getWidth() - DROP_DOWN_WIDTH / 2 - ARROW_WIDTH / 2 - 1, getHeight() / 2 - ARROW_HEIGHT / 2, getWidth() - DROP_DOWN_WIDTH / 2 + ARROW_WIDTH / 2 - 1, getHeight() / 2 - ARROW_HEIGHT / 2), true);
        arrow.append(new Line2D.Double(getWidth() - DROP_DOWN_WIDTH / 2 + ARROW_WIDTH / 2 - 1, getHeight() / 2 - ARROW_HEIGHT / 2, getWidth() - DROP_DOWN_WIDTH / 2 - 1, getHeight() / 2 + ARROW_HEIGHT / 2), true);
        arrow.append(new Line2D.Double(getWidth() - DROP_DOWN_WIDTH / 2 - 1, getHeight() / 2 + ARROW_HEIGHT / 2, getWidth() - DROP_DOWN_WIDTH / 2 - ARROW_WIDTH / 2 - 1, getHeight() / 2 - ARROW_HEIGHT / 2), true);
        graphics.fill(arrow);

        // Main content is painted last, on top of the outline.
        this.paintMainContent(graphics);
    }

    protected abstract void paintMainContent(Graphics2D graphics);

    /**
     * The returned Dimension is widened in place; e.g. a main size of 60x24 gives 78x24.
     */
    public final Dimension getPreferredSize() {
        Dimension d = this.getMainPreferredSize();
        d.width += DROP_DOWN_WIDTH;
        return d;
    }

    protected abstract Dimension getMainPreferredSize();
}
