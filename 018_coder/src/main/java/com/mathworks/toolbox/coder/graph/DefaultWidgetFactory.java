/*
 * Builds the Swing widget shown for each circuit component. Most components get an icon box
 * stacked above a rounded label box, while PORT components get only a dark label with white text.
 * Each box paints a soft shadow from three translucent outlines offset by 1 to 3 pixels. It then
 * fills and outlines its body in the top-left area, leaving a 4-pixel strip on the right and
 * bottom. The icon's look and size come from the component's ComponentKind, and getIconBounds
 * reports the visible body of the main box in another component's coordinates.
 */
package com.mathworks.toolbox.coder.graph;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingUtilities;

/**
 * Each call returns a new widget, and no widget is shared between components.
 */
public class DefaultWidgetFactory implements WidgetFactory {
    public Widget createWidget(final CircuitComponent component) {
        return new DefaultWidget(component);
    }

    private class IconPanel extends MJPanel {
        private final ComponentKind fKind;

        IconPanel(final ComponentKind kind) {
            fKind = kind;
        }

        /**
         * Paints the kind's icon at the panel origin. The kind draws on a copy of this Graphics,
         * which inherits the black colour set here for its strokes and text.
         */
        public void paintComponent(Graphics graphics) {
            graphics.setColor(Color.BLACK);
            fKind.paintIcon((Graphics2D) graphics);
        }

        /**
         * Sizing from the kind lets the wrapper's fill:d cell fit the icon exactly.
         */
        public Dimension getPreferredSize() {
            return new Dimension(fKind.getIconWidth(), fKind.getIconHeight());
        }
    }

    private class IconWrapper extends MJPanel {
        private final CircuitComponent fComponent;
        private final IconPanel fIconPanel;

        IconWrapper(final CircuitComponent component) {
            fComponent = component;
            setOpaque(false);
            // Padding is 6 pixels on the left and top and 9 on the right and bottom. The extra 3
            // overlaps the 4-pixel shadow strip, so the visible padding around the icon is close
            // to even.
            setLayout(new FormLayout("6px:grow, fill:d, 9px:grow",
                    "6px:grow, fill:d, 9px:grow"));

            final CellConstraints constraints = new CellConstraints();
            fIconPanel = new IconPanel(component.getType());
            add(fIconPanel, constraints.xy(2, 2));
        }

        /**
         * getBounds is in the parent's coordinates, which is why the conversion starts from
         * getParent(). Trimming 4 from the width and height drops the shadow strip, so only the
         * filled body is reported.
         */
        public Rectangle getIconBounds(final Component outer) {
            final Rectangle bounds = getBounds();
            bounds.width -= 4;
            bounds.height -= 4;
            return SwingUtilities.convertRectangle(getParent(), bounds, outer);
        }

        public void paintComponent(final Graphics graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.4f));
            // The shadow outlines are drawn first, fading from alpha 0.4 to 0.1 as the offset
            // grows. The white body filled afterwards covers their top and left edges, leaving
            // only the bottom-right edges visible.
            g.drawRect(1, 1, getWidth() - 4, getHeight() - 4);
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.2f));
            g.drawRect(2, 2, getWidth() - 4, getHeight() - 4);
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.1f));
            g.drawRect(3, 3, getWidth() - 4, getHeight() - 4);
            g.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
            g.fillRect(0, 0, getWidth() - 4, getHeight() - 4);
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.85f));
            // The final outline matches the filled rectangle and gives the body its border on top
            // of the fill.
            g.drawRect(0, 0, getWidth() - 4, getHeight() - 4);
            g.dispose();
        }
    }

    private class LabelWrapper extends MJPanel {
        private final CircuitComponent fComponent;
        private final MJLabel fLabel;

        LabelWrapper(final CircuitComponent component) {
            fComponent = component;
            setOpaque(false);
            setLayout(new FormLayout("6px:grow, fill:d, 9px:grow",
                    "3px:grow, fill:d, 5px:grow"));

            final CellConstraints constraints = new CellConstraints();
            fLabel = new MJLabel(component.getName());
            fLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
            // PORT labels get white text so they read against the dark fill chosen in
            // paintComponent.
            if (component.getType() == ComponentKind.PORT) {
                fLabel.setForeground(Color.WHITE);
            }
            add(fLabel, constraints.xy(2, 2));
        }

        public Rectangle getLabelBounds(final Component outer) {
            // The label's bounds are relative to this wrapper, so the conversion starts from this
            // rather than from the parent.
            return SwingUtilities.convertRectangle(this, fLabel.getBounds(), outer);
        }

        public void paintComponent(final Graphics graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.4f));
            // Uses the same shadow scheme as IconWrapper but with rounded corners of arc 15.
            // Antialiasing is on so the curves render smoothly.
            g.draw(new RoundRectangle2D.Double(1, 1, getWidth() - 4, getHeight() - 4, 15, 15));
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.2f));
            g.draw(new RoundRectangle2D.Double(2, 2, getWidth() - 4, getHeight() - 4, 15, 15));
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.1f));
            g.draw(new RoundRectangle2D.Double(3, 3, getWidth() - 4, getHeight() - 4, 15, 15));
            g.setColor(fComponent.getType() == ComponentKind.PORT ?
                    new Color(0.15f, 0.15f, 0.15f, 1.0f) : Color.WHITE);
            g.fill(new RoundRectangle2D.Double(0, 0, getWidth() - 4, getHeight() - 4, 15, 15));
            g.setColor(new Color(0.33f, 0.33f, 0.33f, 0.85f));
            g.draw(new RoundRectangle2D.Double(0, 0, getWidth() - 4, getHeight() - 4, 15, 15));
            g.dispose();
        }
    }

    private class DefaultWidget extends MJPanel implements Widget {
        private final IconWrapper fIconWrapper;
        private final LabelWrapper fLabelWrapper;

        DefaultWidget(final CircuitComponent component) {
            setOpaque(false);

            // Non-port components stack the icon and the label in one centred column, with 6-pixel
            // margins and a 2-pixel gap between them.
            if (component.getType() != ComponentKind.PORT) {
                setLayout(new FormLayout("6px, center:d, 6px",
                        "6px, fill:d, 2px, fill:d, 6px"));

                final CellConstraints constraints = new CellConstraints();

                fIconWrapper = new IconWrapper(component);
                fLabelWrapper = new LabelWrapper(component);

                add(fIconWrapper, constraints.xy(2, 2));
                add(fLabelWrapper, constraints.xy(2, 4));
            } else {
                // Ports have no icon, so fIconWrapper stays null and the methods below check for
                // it. The label is added with the panel's default layout.
                fIconWrapper = null;
                fLabelWrapper = new LabelWrapper(component);
                add(fLabelWrapper);
            }
        }

        public Dimension getPreferredSize() {
            // The 12 covers the two 6-pixel margin columns; for example, an icon 40 wide and a
            // label 70 wide give 82. The height is left to the layout.
            final int minWidth = 12 + (int) Math.max(fIconWrapper == null ? 0 : fIconWrapper.getPreferredSize().getWidth(),
                    fLabelWrapper.getPreferredSize().getWidth());
            final int calcHeight = (int) super.getPreferredSize().getHeight();
            return new Dimension(minWidth, calcHeight);
        }

        public Component getComponent() {
            return this;
        }

        public Rectangle getIconBounds(final Component outer) {
            // For ports the label box stands in for the icon, so callers always get a rectangle
            // for the component's main box.
            return fIconWrapper == null ? fLabelWrapper.getLabelBounds(outer) :
                    fIconWrapper.getIconBounds(outer);
        }
    }
}
