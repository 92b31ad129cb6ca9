/*
 * Builds a legend that shows each paint of a paint decoration as a clickable button with a small
 * sample icon and its description text, stacked in a scroll pane inside a collapsible
 * ExpandableWidget. setDecoration rebuilds all the buttons on each call with an enabled
 * decoration, and hides the widget when the decoration is null or disabled. Each icon is drawn by
 * the Type chosen at construction, using the optional stroke, and clicking a button passes that
 * decoration and paint to the Callback. The orientation sets the button alignment, the text
 * position and the scroll pane's direction.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Legend widget for decorations.
 */
class DecorationLegendWidget<I> {

    /**
     * Icon width in pixels, scaled for screen resolution from a base of 30; the icon height comes
     * from the panel's font line height instead.
     */
    private static final int ICON_WIDTH = ResolutionUtils.scaleSize(30);

    /**
     * Created once and reused; setDecoration only swaps its title and component, so callers can
     * hold on to getWidget's result.
     */
    private final ExpandableWidget fWidget;
    private final JPanel fPanel;
    private final JScrollPane fScrollPane;
    private final Callback<I> fCallback;
    private final Orientation fOrientation;
    private final Type fType;
    private final Stroke fStroke;

    DecorationLegendWidget(final Callback<I> callback, final Orientation orientation, final Type type, final Stroke stroke) {
        fWidget = new ExpandableWidget(orientation, null, null);
        fPanel = new ScrollableJPanel();
        fPanel.setOpaque(false);
        // Only a vertical scroll bar can appear, and only when the buttons don't fit.
        fScrollPane = new JScrollPane(fPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.setOpaque(false);
        fScrollPane.getViewport().setOpaque(false);
        fScrollPane.setBorder(null);
        // A zero minimum size lets the surrounding layout shrink the legend fully, leaving the
        // scroll bar to reach the hidden buttons.
        fScrollPane.setMinimumSize(new Dimension(0, 0));
        // In a right-to-left pane Swing places the vertical scroll bar on the left, so for a left
        // orientation the bar sits on the outer edge.
        fScrollPane.setComponentOrientation(orientation.isLeft() ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        fCallback = callback;
        fOrientation = orientation;
        fType = type;
        fStroke = stroke;
    }

    /**
     * Each enabled call starts over: it removes the old buttons, installs a new GroupLayout, and
     * adds one button per description in the map's iteration order, stacked top to bottom.
     */
    public void setDecoration(final Decoration<I, Paint> decoration) {
        // A null decoration counts as disabled and takes the else branch, which clears the widget.
        final boolean enabled = decoration != null && decoration.isEnabled();
        if (enabled) {
            fPanel.removeAll();
            final GroupLayout layout = new GroupLayout(fPanel);
            fPanel.setLayout(layout);
            final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
            final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
            final Map<Paint, String> descriptions = decoration.getDescriptions();

            // Create colour buttons
            final int height = fPanel.getFontMetrics(fPanel.getFont()).getHeight();
            int index = 0;
            for (final Map.Entry<Paint, String> entry : descriptions.entrySet()) {
                final Paint paint = entry.getKey();
                final Icon icon = createIcon(paint, height);
                final JComponent button = createButton(decoration, paint, descriptions.get(paint), icon);
                // Records each button's position in the list: 0 for the first entry, 1 for the
                // next, and so on.
                button.putClientProperty("LegendIndex", index++);
                // Minimum 0 and maximum Integer.MAX_VALUE let each button stretch to the group's
                // width, so all buttons share the widest one's width.
                horizontalGroup.addComponent(button, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE);
                verticalGroup.addComponent(button);
            }

            layout.setHorizontalGroup(horizontalGroup);
            layout.setVerticalGroup(verticalGroup);

            // An empty description map gives a null component, which makes ExpandableWidget hide
            // itself instead of showing an empty titled box.
            fWidget.setComponent(
                    decoration.getName(),
                    descriptions.isEmpty() ? null : fScrollPane);

        } else {
            fWidget.setComponent(null, null);
        }
    }

    public ExpandableWidget getWidget() {
        return fWidget;
    }

    private JComponent createButton(final Decoration<I,Paint> decoration,
                                    final Paint paint,
                                    final String text,
                                    final Icon icon) {
        final MJButton button = new MJButton(text, icon);
        button.setAutoMnemonicEnabled(false); // Do not assign mnemonics automatically
        DecorationUtils.configureButton(button, fOrientation.isLeft());
        // For a left orientation the text trails the icon; otherwise it leads it, so the colour
        // sample sits toward the side the widget is aligned to.
        button.setHorizontalTextPosition(fOrientation.isLeft() ? SwingConstants.TRAILING : SwingConstants.LEADING);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // The decoration and paint are the ones captured when this button was made, so a
                // button built before the next setDecoration call still reports its own pair.
                fCallback.paintSelected(decoration, paint);
            }
        });

        return button;
    }

    /**
     * Draws onto a transparent ARGB image ICON_WIDTH wide and height tall; pixels the Type doesn't
     * paint stay transparent.
     */
    private Icon createIcon(final Paint paint, final int height) {
        final BufferedImage image = new BufferedImage(ICON_WIDTH, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setPaint(paint);
        // The stroke only matters for Types that draw lines (VERTEX_LINE, EDGE); VERTEX_FILL
        // ignores it.
        if (fStroke != null) {
            g.setStroke(fStroke);
        }
        fType.paint(g, ICON_WIDTH, height);
        g.dispose();

        return new ImageIcon(image);
    }

    /**
     * Sets how a legend icon samples the paint: a filled box, an outlined box or a horizontal
     * line.
     */
    public static enum Type {
        VERTEX_FILL {
            @Override
            protected void paint(final Graphics2D graphics2D, final int width, final int height) {
                graphics2D.fillRect(0, 0, width, height);
            }
        },
        VERTEX_LINE {
            @Override
            protected void paint(final Graphics2D graphics2D, final int width, final int height) {
                // Inset by one pixel on each side. For example, width 30 and height 16 give
                // drawRect(1, 1, 27, 13), covering x 1 to 28 and y 1 to 14.
                graphics2D.drawRect(1, 1, width - 3, height - 3);
            }
        },
        EDGE {
            @Override
            protected void paint(final Graphics2D graphics2D, final int width, final int height) {
                // Integer division centres the line: height 16 gives y = 8, and the line runs from
                // x = 1 to width - 1.
                final int y = height/2;
                graphics2D.drawLine(1, y, width - 1, y);
            }
        };

        protected abstract void paint(final Graphics2D graphics2D,
                                      final int width,
                                      final int height);
    }

    /**
     * Told which paint the user clicked in the legend, along with the decoration it came from.
     */
    public static interface Callback<I> {
        void paintSelected(Decoration<I, Paint> decoration, Paint paint);
    }
}
