package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * A panel that presents an overlay for focusing attention.
 * <p/>
 * OverlayPanel is not a <code>JComponent</code> but rather a "<code>JComponent</code> manager". To
 * make use of it the client includes it in the component hierarchy.
 */
public class OverlayPanel implements ComponentBuilder {

    /**
     * The gray level of the translucent area overlaying the components, on a scale of 0-1.
     */
    private static final float INTENSITY = 0.101960786F;
    /**
     * Alpha 0.5 makes the gray half transparent, so the covered component stays visible.
     */
    private static final Color TRANSLUCENT_GRAY_BACKGROUND = new Color(INTENSITY, INTENSITY,
                                                                       INTENSITY, 0.5f);

    private final JComponent fLayeredPanel;
    private final JComponent fGlassPanel;
    /**
     * Tracks whether the glass is in the layered pane, so it is added or removed only once per
     * change.
     */
    private boolean fGlassShowing = false;

    /**
     * Create a new <code>OverlayPanel</code> wrapping a <code>JComponent</code>.
     */
    public OverlayPanel(final JComponent jComponent) {

        fGlassPanel = new MJPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // set the background explicitly
                g.setColor(getBackground());
                // Because the panel is not opaque, Swing paints what lies beneath first. This fill
                // then lays the translucent color over it.
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }
        };
        fGlassPanel.setOpaque(false);
        fGlassPanel.setBackground(TRANSLUCENT_GRAY_BACKGROUND);
        // An empty mouse listener makes the glass catch mouse events, so clicks do not reach the
        // covered component.
        fGlassPanel.addMouseListener(new MouseAdapter() {});

        fLayeredPanel = new MJLayeredPane() {
            @Override
            public void doLayout() {
                // On every layout, the wrapped component and the glass are both sized to the whole
                // pane, so the glass covers it exactly.
                Dimension layeredPaneSize = fLayeredPanel.getSize();
                jComponent.setSize(layeredPaneSize);
                fGlassPanel.setSize(layeredPaneSize);
                super.doLayout();
            }
        };

        fLayeredPanel.setName("OverlayLayeredPanel");
        // The base goes on DEFAULT_LAYER; the glass goes on PALETTE_LAYER above it.
        fLayeredPanel.add(jComponent, JLayeredPane.DEFAULT_LAYER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fLayeredPanel;
    }

    /**
     * set the "Glass" Enabled. The Glass is a translucent overlay placed in and removed from a
     * JLayeredPane as needed
     *
     * @param showGlass true if the Glass is to be shown
     * @see #setGlassComponent(javax.swing.JComponent)
     */
    public void setGlassEnabled(boolean showGlass) {
        // Repeating the current state only repaints.
        if (showGlass && !fGlassShowing) {
            fGlassPanel.setVisible(true);
            fLayeredPanel.add(fGlassPanel, JLayeredPane.PALETTE_LAYER);
        } else if (!showGlass && fGlassShowing) {
            fLayeredPanel.remove(fGlassPanel);
            fGlassPanel.setVisible(false);
        }
        fLayeredPanel.repaint();
        fGlassShowing = showGlass;
    }

    /**
     * Set the Glass Component. Assigns the component to display in the middle of the glass panel.
     *
     * @param comp the component.
     * @see #setGlassEnabled(boolean)
     */
    public void setGlassComponent(JComponent comp) {
        // A border width of 0 with no stretching centers the component at its preferred size.
        setStretchedGlassComponent(comp, 0, false, false);
    }

    public void setStretchedGlassComponent(JComponent comp, int borderWidth,
                                           final boolean stretchHorizontally,
                                           final boolean stretchVertically)
    {
        // The previous component is always removed. A null comp leaves the glass empty and its old
        // layout unchanged.
        fGlassPanel.removeAll();

        if (comp != null) {
            GroupLayout layout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(layout);

            // Stretched, the component fills the width between two fixed borderWidth gaps.
            // Otherwise it keeps its preferred width, centered between two equal gaps: a 500 width
            // and 200 preferred give 150 on each side.
            layout.setHorizontalGroup(
                    stretchHorizontally
                            ? layout.createSequentialGroup().addGap(borderWidth, borderWidth,
                                                                    borderWidth).
                            addComponent(comp).addGap(borderWidth, borderWidth, borderWidth)
                            : layout.createSequentialGroup().
                            addGap(0, 0, Integer.MAX_VALUE).
                            addComponent(comp, 0, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE).
                            addGap(0, 0, Integer.MAX_VALUE));

            // Stretched, the gaps shrink from borderWidth toward 0 when space is short, and the
            // component can grow without limit. A borderWidth of 10 in a height of 300 gives 10,
            // 280, 10.
            layout.setVerticalGroup(
                    stretchVertically
                            ? layout.createSequentialGroup().addGap(0, borderWidth,
                                                                    borderWidth).
                            addComponent(comp, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE,
                                         Integer.MAX_VALUE).
                            addGap(0, borderWidth, borderWidth)
                            : layout.createSequentialGroup().
                            addGap(0, 0, Integer.MAX_VALUE).
                            addComponent(comp, 0, GroupLayout.PREFERRED_SIZE,
                                         GroupLayout.PREFERRED_SIZE).
                            addGap(0, 0, Integer.MAX_VALUE));
        }

        fLayeredPanel.repaint();
    }
}
