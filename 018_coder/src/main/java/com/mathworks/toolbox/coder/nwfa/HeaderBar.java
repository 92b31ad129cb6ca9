/*
 * Builds a header strip on a nine-column grid holding a breadcrumb area, a title label, a primary
 * widget toolbar and a secondary widget toolbar. rebuild empties the panel and adds all of these
 * again; it runs whenever widgets are added and whenever the facade reports a new model. When the
 * facade reports the breadcrumb bar as expanded, four things happen: doLayout stretches the
 * breadcrumb wrapper over the title and primary columns, the title stops painting, the primary
 * toolbar's layer swallows input, and MaskableContainer hides or fades the primary widgets under
 * the bar unless the bar is pinned. Toolbars are built fresh on each rebuild; a ToolbarContainer
 * listener then resizes the padding around a widget whenever that widget is shown or hidden.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.nwfa.util.PainterPanel;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * Header bar component for WFA.
 */
final class HeaderBar {


/////////////////////////////////////////////////////////////////////////
// Members

    // column:
    //   1: Left padding
    //   2: Breadcrumb bar area
    //   3: Secondary padding
    //   4: Title area
    //   5: Primary padding
    //   6: Primary widgets
    //   7: Padding between primary and secondary widgets
    //   8: Secondary widgets
    //   9: Right padding
    private static final String COLUMN_SPEC =
        "3dlu, left:min, 3dlu, left:pref, 4dlu:grow(0.3), right:pref:grow(1.0), " +
        "8dlu:grow(0.1), right:pref, 3dlu";
    private static final String ROW_SPEC =
        "fill:pref:grow";
    /**
     * Each toolbar widget gets its own column, centred at its preferred width.
     */
    private static final String COMPONENT_SPEC =
        "center:pref";
    /**
     * Padding between primary widgets grows with spare space; padding between secondary widgets is
     * a fixed 1dlu.
     */
    private static final String PRIMARY_PADDING_SPEC =
        "6dlu:grow(0.3)";
    private static final String SECONDARY_PADDING_SPEC =
        "1dlu";

    // Position of breadcrumb bar end column in grid layout
    private static final int BREADCRUMB_BAR_END_COL = 7;

    private final JComponent fPanel;
    /**
     * Fixed at construction: it wraps the facade's breadcrumb component if the bar was shown at
     * that time, and is otherwise an empty transparent panel.
     */
    private final JComponent fBreadcrumbWrapper;
    private final ToolbarStyle fStyle;
    private final List<Component> fPrimaries;
    private final List<Component> fSecondaries;
    private final HeaderFooterWidget.BreadcrumbBarFacade fBarFacade;

    /**
     * Replaced by every rebuild, together with fSecondaryToolbar.
     */
    private ToolbarContainer fPrimaryToolbar;
    private ToolbarContainer fSecondaryToolbar;
    private JLabel fTitleLabel;
    private String fTitle;
    /**
     * Cached minimum size of the breadcrumb component, read by the wrapper; it is cleared when the
     * model changes so that it gets measured again.
     */
    private Dimension fMinSize;

    private int fHeight;
    /**
     * Copy of the facade's expanded property, read during layout, title painting and child
     * painting.
     */
    private boolean fExpanded;


    HeaderBar(final ToolbarStyle headerStyle,
              final HeaderFooterWidget.BreadcrumbBarFacade breadcrumbBar,
              final Painter<JComponent> painter,
              final int initialHeight) {
        fStyle = headerStyle;
        fHeight = initialHeight;
        fBarFacade = breadcrumbBar;
        fPrimaries = new ArrayList<Component>();
        fSecondaries = new ArrayList<Component>();

        // An expanded change only relayouts and repaints. A model change drops the cached minimum
        // size and rebuilds, because the breadcrumb count decides whether the wrapper is added.
        fBarFacade.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals("breadcrumb-bar-expanded")) {
                    final boolean expanded = (Boolean)event.getNewValue();
                    fExpanded = expanded;
                    // While expanded, the primary toolbar's layer receives and consumes key and
                    // mouse events.
                    fPrimaryToolbar.setListeningEnabled(expanded);
                    fPanel.revalidate();
                    fPanel.repaint();

                } else if (event.getPropertyName().equals("breadcrumb-bar-model")) {
                    fMinSize = null;
                    rebuild();
                }
            }
        });

        // Decided once; a later change to isShowBreadcrumbBar does not swap the wrapper.
        if (fBarFacade.isShowBreadcrumbBar()) {
            assert fBarFacade.getBreadcrumbBarComponent() != null;
            fBreadcrumbWrapper = createConstantMinWrapper(fBarFacade.getBreadcrumbBarComponent());
        } else {
            fBreadcrumbWrapper = new MJPanel(new BorderLayout());
            fBreadcrumbWrapper.setOpaque(false);
        }

        final FormLayout layout =
            new FormLayout(COLUMN_SPEC, ROW_SPEC);

        fPanel = new PainterPanel(layout, painter) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension size = super.getPreferredSize();
                size.height = Math.max(size.height, fHeight);
                return size;
            }

            @Override
            public void doLayout() {
                // After the normal layout, and only while expanded, the breadcrumb wrapper is
                // widened so its right edge sits 10 px left of the column origin at index 7, the
                // left edge of the secondary widget column. With that origin at 400 and the
                // wrapper at x 12, the width becomes 378.
                super.doLayout();
                if (fExpanded) {
                    final int[] consts = layout.getLayoutInfo(this).columnOrigins;

                    final int maxX = consts[BREADCRUMB_BAR_END_COL] - 10;
                    final Rectangle bounds = breadcrumbComponent().getBounds();
                    breadcrumbComponent().setBounds(bounds.x, bounds.y, maxX - bounds.x, bounds.height);
                }
            }
        };
    }


/////////////////////////////////////////////////////////////////////////
// Manipulation methods

    void setHeight(final int newHeight) {
        fHeight = newHeight;

        getComponent().revalidate();
        getComponent().repaint();
    }

    void setTitle(final String title) {
        // The title is stored so rebuild can restore it; the label is updated right away only if
        // it already exists.
        fTitle = title;

        if (fTitleLabel != null) {
            fTitleLabel.setText(title);
            fTitleLabel.revalidate();
            fTitleLabel.repaint();
        }
    }

    void addWidgets(final List<Component> primaries,
                    final List<Component> secondaries,
                    final boolean clearPrimaryWidgets,
                    final boolean clearSecondaryWidgets) {
        // Each list is cleared on its own flag before the new widgets are appended; in every case
        // the whole header is rebuilt.
        if (clearPrimaryWidgets) {
            fPrimaries.clear();
        }
        if (clearSecondaryWidgets) {
            fSecondaries.clear();
        }

        fPrimaries.addAll(primaries);
        fSecondaries.addAll(secondaries);

        rebuild();
    }


/////////////////////////////////////////////////////////////////////////
// Create and setup components

    private void rebuild() {
        fPanel.removeAll();

        final CellConstraints cc = new CellConstraints();

        // The title label is created once and reused, and its text is reset from fTitle, or to
        // empty when the title is null.
        if (fTitleLabel == null) {
            fTitleLabel = buildTitleLabel();
        }
        fTitleLabel.setText(fTitle != null ? fTitle : "");

        // Breadcrumb bar
        // Hide breadcrumb wrapper if there is only one breadcrumb.
        if (fBarFacade.getModel().getBreadcrumbCount() > 1) {
            fPanel.add(breadcrumbComponent(), cc.xy(2, 1));
        }

        // Title
        fPanel.add(fTitleLabel, cc.xy(4, 1));

        // Primary widgets
        fPrimaryToolbar = buildToolbar(fPrimaries, PRIMARY_PADDING_SPEC, false);
        // The new toolbar needs the current expanded state here, because the listener only updated
        // the toolbar this rebuild replaces.
        fPrimaryToolbar.setListeningEnabled(fExpanded);
        fPanel.add(fPrimaryToolbar.getComponent(), cc.xy(6, 1));

        // Secondary widgets
        fSecondaryToolbar = buildToolbar(fSecondaries, SECONDARY_PADDING_SPEC, false);
        fPanel.add(fSecondaryToolbar.getComponent(), cc.xy(8, 1));

        fPanel.revalidate();
        fPanel.repaint();
    }

    /**
     * Widgets are added left to right through a form builder onto a MaskableContainer that sits
     * inside a JLayer. With fillPadding false, padding columns appear only between widgets: three
     * widgets give widget, pad, widget, pad, widget. With fillPadding true, a padding column
     * holding a Divider also comes before the first widget and after the last one.
     */
    private ToolbarContainer buildToolbar(final List<Component> components,
                                          final String padding,
                                          final boolean fillPadding) {
        final FormLayout layout = new FormLayout("", ROW_SPEC);
        layout.setHonorsVisibility(true); // Hidden components take no space.

        // Showing or hiding a widget later resets the padding columns on both of its sides: to the
        // padding spec when it is shown, and to 0px when it is hidden.
        final ToolbarContainer container = new ToolbarContainer(new MaskableContainer(null)) {
            @Override public void componentShown(final ComponentEvent e) {
                setSurroundingPadding(e.getComponent(), layout, fillPadding ? "pref" : padding);
            }
            @Override public void componentHidden(final ComponentEvent e) {
                setSurroundingPadding(e.getComponent(), layout, "0px");
            }
        };

        final JPanel panel = container.getUsableContainer();
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);

        // With forceConstantSize, every widget is wrapped to the largest preferred width and the
        // largest preferred height; sizes of 60x20 and 40x30 give 60x30 for both.
        final Dimension maxPreferredSize = getMaximumPreferredSize(components);

        for (int i = 0; i < components.size(); ++i) {

            final Component component = components.get(i);
            // The padding after a widget depends on that widget's own visibility at build time, so
            // a hidden widget gets zero-width padding after it.
            final String widgetPadding = (component.isVisible() ?
                                          fillPadding ? "pref" : padding :
                                          "0px");

            if (i == 0 && fillPadding) {
                appendPadding(builder, widgetPadding, true);
            }

            builder.appendColumn(COMPONENT_SPEC);
            builder.add(fStyle.isForceConstantSize() ?
                        GuiDefaults.createConstantSizeWrapper(component, maxPreferredSize) :
                        component);
            builder.nextColumn();

            // The padding check is on the raw padding argument; a padding column is added only
            // when another widget follows.
            if (padding != null && i + 1 < components.size()) {
                appendPadding(builder, widgetPadding, fillPadding);

            } else if (fillPadding) {
                appendPadding(builder, widgetPadding, true);
            }
        }

        return container;
    }

    private static void setSurroundingPadding(final Component component,
                                              final FormLayout layout,
                                              final String padding) {
        // Only the columns directly left and right of the component's column change, and a side at
        // the grid edge is skipped. A widget in column 3 of 5 changes columns 2 and 4.
        final CellConstraints cc = layout.getConstraints(component);
        final ColumnSpec spec = ColumnSpec.decode(padding);

        if (cc.gridX > 1) {
            layout.setColumnSpec(cc.gridX - 1, spec);
        }
        if (cc.gridX < layout.getColumnCount()) {
            layout.setColumnSpec(cc.gridX + 1, spec);
        }

        component.revalidate();
        component.repaint();
    }

    private static void appendPadding(final DefaultFormBuilder builder,
                                      final String padding,
                                      final boolean fill) {
        // Adds one padding column, optionally holding a 2 px Divider, and moves the builder's
        // cursor past it.
        builder.appendColumn(padding);
        if (fill) {
            builder.add(new Divider(2));
        }
        builder.nextColumn();
    }

    private JComponent breadcrumbComponent() {
        return fBreadcrumbWrapper;
    }

    private JLabel buildTitleLabel() {
        final JLabel label = new JLabel() {
            @Override protected void paintComponent(final Graphics graphics) {
                // While expanded the title paints nothing, although the label keeps its text and
                // its place in the layout.
                if (fExpanded) {
                    return;
                }
                // The text is drawn on a copy of the Graphics, so the antialiasing hint and colour
                // do not carry over to the caller; the copy is disposed at the end.
                final Graphics2D g2 = (Graphics2D)graphics.create();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setFont(getFont());
                g2.setColor(getForeground());

                final Insets insets = getInsets();
                final Rectangle bounds = GuiDefaults.getVisualStringBounds(getFont(), graphics, getText());

                // The baseline centres the string's visual bounds. With a height of 30, no insets,
                // and bounds at y -10 with height 10, the baseline is 15 - 5 + 10 = 20, so the
                // glyphs span 10 to 20 around the midpoint 15.
                g2.drawString(getText(),
                              insets.left,
                              insets.top +
                                  (getHeight() - insets.top - insets.bottom) / 2 -
                                  bounds.height / 2 - bounds.y);

                g2.dispose();
            }
        };

        label.setFont(fStyle.getTitleFont());
        label.setForeground(fStyle.getForegroundColor(true));
        label.setBorder(null);
        return label;
    }


/////////////////////////////////////////////////////////////////////////
// Clean up

    void dispose() {
        // After dispose the label is gone, so a later rebuild would create a new one.
        fTitleLabel = null;
        fPrimaries.clear();
        fSecondaries.clear();
    }

    Component getComponent() {
        return fPanel;
    }

    private JComponent createConstantMinWrapper(final Component component) {
        // The wrapper stretches its single child to fill its own bounds. It reports a minimum size
        // that is measured once and then cached in fMinSize until the model listener clears it.
        final JComponent comp = new JComponent() {
            @Override
            public void doLayout() {
                if (getComponentCount() > 0) {
                    component.setBounds(0, 0, getWidth(), getHeight());
                }
            }

            @Override
            public Dimension getMinimumSize() {
                if (fMinSize == null) {
                    fMinSize = component.getMinimumSize();
                }
                return fMinSize;
            }
        };
        comp.add(component);
        return comp;
    }



    private static Dimension getMaximumPreferredSize(final Collection<Component> components) {
        // The width and height maximums are taken separately; an empty collection gives 0x0.
        final Dimension size = new Dimension();
        for (Component component : components) {
            final Dimension preferred = component.getPreferredSize();
            size.setSize(Math.max(size.width, preferred.width),
                         Math.max(size.height, preferred.height));
        }
        return size;
    }

    /**
     * Pairs a panel with a JLayer whose UI consumes key and mouse events; the layer's event mask
     * decides whether those handlers run. As a ComponentAdapter, it registers itself on each child
     * added to the panel, except Dividers, so that subclasses hear widgets being shown or hidden.
     */
    private static class ToolbarContainer extends ComponentAdapter {
        private final JLayer<JComponent> fComponent;
        private final JPanel fPanel;

        ToolbarContainer(final JPanel panel) {
            fPanel = panel;
            fComponent = new JLayer<JComponent>(fPanel, new LayerUI<JComponent>() {
                @Override protected void processKeyEvent(final KeyEvent e,
                                                         final JLayer<? extends JComponent> l) {
                    e.consume();
                }
                @Override protected void processMouseEvent(final MouseEvent e,
                                                           final JLayer<? extends JComponent> l) {
                    e.consume();
                }
                @Override protected void processMouseMotionEvent(final MouseEvent e,
                                                                 final JLayer<? extends JComponent> l) {
                    e.consume();
                }
                @Override protected void processMouseWheelEvent(final MouseWheelEvent e,
                                                                final JLayer<? extends JComponent> l) {
                    e.consume();
                }
            });
            // Registering on add and unregistering on remove keeps the listener only on children
            // that are currently in the panel.
            fPanel.addContainerListener(new ContainerListener() {
                @Override public void componentAdded(final ContainerEvent e) {
                    if (!(e.getChild() instanceof Divider)) {
                        e.getChild().addComponentListener(ToolbarContainer.this);
                    }
                }
                @Override public void componentRemoved(final ContainerEvent e) {
                    e.getChild().removeComponentListener(ToolbarContainer.this);
                }
            });
        }

        ToolbarContainer() {
            this(new MJPanel());
        }

        void setListeningEnabled(final boolean enabled) {
            // A mask of 0 sends no events to the layer UI; the full mask routes key, mouse, motion
            // and wheel events to it, where they are consumed.
            fComponent.setLayerEventMask(enabled ? AWTEvent.KEY_EVENT_MASK |
                                                   AWTEvent.MOUSE_EVENT_MASK |
                                                   AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                                   AWTEvent.MOUSE_WHEEL_EVENT_MASK :
                                         0);
        }

        JPanel getUsableContainer() {
            return fPanel;
        }

        JLayer<JComponent> getComponent() {
            return fComponent;
        }

        /**
         * These do nothing here; the subclass created in buildToolbar supplies the padding
         * behaviour.
         */
        @Override public void componentShown(final ComponentEvent e) {}

        @Override public void componentHidden(final ComponentEvent e) {}
    }

    /**
     * Fills a thickness-sized square inside a padding column and paints nothing of its own.
     */
    private static class Divider extends JComponent {

        private final BasicStroke fStroke;
        private final int fThickness;
        private Paint fPaint;
        private Dimension fPrevSize;

        private static final Color FRINGE_COLOR = new Color(255, 255, 255, 30);
        private static final Color MID_COLOR = new Color(255, 255, 255, 89);
        private static final float MARGIN = 0.12f;

        Divider(final int thickness) {
            fThickness = thickness;
            fStroke = new BasicStroke(fThickness);
        }

        @Override protected void paintComponent(final Graphics gfx) {}

        @Override public Dimension getPreferredSize() {
            return new Dimension(fThickness, fThickness);
        }
    }

    /**
     * An inner class, so it can read fExpanded, the facade and the breadcrumb wrapper of the
     * enclosing header.
     */
    private class MaskableContainer extends JPanel {

        private final Color[] fGradientColors = {
            new Color(255, 255, 255,   0), // translucent
            new Color(0,     0,   0, 200), // mostly black
            new Color(255, 255, 255, 255)  // white
        };
        /**
         * The colour stops sit at the start, at 40 percent and at the end of the gradient; only
         * their alpha values matter under DST_IN.
         */
        private final float[] fGradientFractions = {
            0.f, // translucent
            0.4f, // mostly black
            1.f // white
        };

        private MaskableContainer(final LayoutManager layout) {
            super(layout);
        }

        @Override protected void paintChildren(final Graphics gfx) {

            // Masking applies only while the bar is expanded and not pinned; in every other case
            // the children paint normally.
            if (fExpanded && !fBarFacade.isPinned()) {
                // Get detailed coordinates of breadcrumb bar with respect to this component.
                final Rectangle detailed =
                        SwingUtilities.convertRectangle(breadcrumbComponent(),
                                                        fBarFacade.getPopulatedBounds(),
                                                        this);
                // The fade can span up to the full width of this container.
                final int gradientSize = getWidth();

                if (detailed.getMaxX() >= getWidth()) {
                    // Breadcrumb bar covers this whole container.
                    return;

                } else if (detailed.getMaxX() + gradientSize <= 0) {
                    // Breadcrumb area has scrolled out of view.
                    super.paintChildren(gfx);
                    return;
                }

                // Children are painted into an offscreen ARGB image so that the composite below
                // scales only their alpha, not what the parent has already painted.
                final BufferedImage i = Tweens.createARGBImage(getWidth(), getHeight());


                // leftX clamps the breadcrumb's right edge into the range 0 to the width, and
                // everything left of it is clipped away. With a width of 200 and the edge at 50,
                // leftX and rightX are 50 and gradientWidth is 200; with the edge at -30, leftX is
                // 0 and gradientWidth is 170.
                final int leftX =
                    (int)Math.min(getWidth(), Math.max(0, detailed.getMaxX()));
                final int rightX =
                    (int)detailed.getMaxX();
                final int gradientWidth =
                    (rightX + gradientSize > 0 ? Math.min(gradientSize, rightX + gradientSize) : 0);

                final Graphics2D g = i.createGraphics();
                g.setRenderingHints(((Graphics2D)gfx).getRenderingHints());
                // Set clipping to ignore area under breadcrumb bar.
                g.setClip(new Rectangle(leftX, 0, getWidth() - leftX, getHeight()));
                super.paintChildren(g);

                // Paint a gradient for elements under the breadcrumb bar.
                if (gradientWidth > 0) {
                    // The clip is reset to the whole image. DST_IN keeps the painted pixels but
                    // multiplies their alpha by the gradient's alpha, which is 0 at rightX and
                    // reaches opaque at rightX + gradientWidth; beyond that end the last colour
                    // applies, so pixels stay fully opaque.
                    g.setClip(new Rectangle(getWidth(), getHeight()));
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
                    g.setPaint(new LinearGradientPaint(rightX, 0, rightX + gradientWidth, 0,
                                                       fGradientFractions, fGradientColors));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }

                g.dispose();

                ((Graphics2D)gfx).drawImage(i, 0, 0, null);

            } else {
                super.paintChildren(gfx);
            }
        }

        // Always transparent.
        @Override public boolean isOpaque() {
            return false;
        }

    }

}
