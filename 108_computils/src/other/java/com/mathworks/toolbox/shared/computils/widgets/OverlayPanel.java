/*
 * Stacks a translucent glass panel over a main component inside a layered pane, sizing both to the
 * pane on every layout. setGlassEnabled adds or removes the glass on the palette layer above the
 * main component, keeping fGlassShowing so repeated calls don't add it twice. setGlassComponent
 * centres a component at its preferred size on the glass, while setStretchedGlassComponent makes
 * one fill the glass inside spacers on all four sides.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Displays an overlay on top of another component.
 * Useful for disabling child components or displaying a "waiting" component.
 */
public class OverlayPanel implements ComponentBuilder {

    /**
     * Alpha out of 255 given to every background colour set on the glass, so it is about 78%
     * opaque and the main panel shows faintly through it.
     */
    private static final int GLASS_ALPHA = 200;

    private final JComponent fLayeredPanel;
    private final JComponent fGlassPanel;

    private boolean fGlassShowing = false;

    public OverlayPanel(final JComponent mainPanel) {
        fGlassPanel = new MJPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // The glass is non-opaque so Swing paints what lies beneath first; it then fills
                // itself with its translucent background before its children paint.
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }

            @Override
            public void setBackground(Color c) {
                // Any colour keeps its RGB but gets alpha GLASS_ALPHA, e.g. Color.WHITE becomes
                // (255, 255, 255, 200).
                super.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), GLASS_ALPHA));
            }
        };
        fGlassPanel.setOpaque(false);
        fGlassPanel.setBackground(Color.WHITE);
        // An empty mouse listener makes the glass receive mouse events, so clicks don't reach the
        // main panel beneath while it is shown.
        fGlassPanel.addMouseListener(new MouseAdapter() {});

        fLayeredPanel = new MJLayeredPane() {
            // A layered pane lays out no children by default, so both layers are set to the pane's
            // full size here before the usual layout.
            public void doLayout() {
                final Dimension size = fLayeredPanel.getSize();
                mainPanel.setSize(size);
                fGlassPanel.setSize(size);
                super.doLayout();
            }
        };

        fLayeredPanel.add(mainPanel, JLayeredPane.DEFAULT_LAYER);
    }

    public JComponent getComponent() {
        return fLayeredPanel;
    }

    public void setGlassEnabled(final boolean enabled) {
        // Only a real change adds or removes the glass; the repaint always happens, and the flag
        // is updated last.
        if (enabled && !fGlassShowing) {
            fGlassPanel.setVisible(true);
            fLayeredPanel.add(fGlassPanel, JLayeredPane.PALETTE_LAYER);
        } else if (!enabled && fGlassShowing) {
            fLayeredPanel.remove(fGlassPanel);
            fGlassPanel.setVisible(false);
        }
        fLayeredPanel.repaint();
        fGlassShowing = enabled;
    }

    public void setGlassComponent(final JComponent overlayComponent) {
        fGlassPanel.removeAll();
        if (overlayComponent != null) {
            // Gaps that can grow to Integer.MAX_VALUE on both sides in each direction keep the
            // component centred at its preferred size; a null component only clears the glass.
            final GroupLayout glassLayout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(glassLayout);
            glassLayout.setHorizontalGroup(glassLayout.createSequentialGroup().
                    addGap(0, 0, Integer.MAX_VALUE).
                    addComponent(overlayComponent, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                    addGap(0, 0, Integer.MAX_VALUE));
            glassLayout.setVerticalGroup(glassLayout.createSequentialGroup().
                    addGap(0, 0, Integer.MAX_VALUE).
                    addComponent(overlayComponent, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                    addGap(0, 0, Integer.MAX_VALUE));
        }
        fLayeredPanel.repaint();
    }

    public void setStretchedGlassComponent(final JComponent aComponent,
                                           final int borderThickness) {
        fGlassPanel.removeAll();
        if (aComponent != null) {
            // Spacers take a quarter of borderThickness, e.g. 8 gives 2; integer division makes
            // any thickness under 4 give 0.
            final int offset = borderThickness / 4;
            fGlassPanel.setLayout(new BorderLayout());
            fGlassPanel.add(aComponent, BorderLayout.CENTER);
            fGlassPanel.add(createSpacer(offset), BorderLayout.EAST);
            fGlassPanel.add(createSpacer(offset), BorderLayout.WEST);
            fGlassPanel.add(createSpacer(offset), BorderLayout.NORTH);
            fGlassPanel.add(createSpacer(offset), BorderLayout.SOUTH);
        }
        fLayeredPanel.repaint();
    }

    private static JComponent createSpacer(final int offset) {
        // Each spacer reports offset as its minimum size and as all four insets, and stays
        // transparent so the glass colour shows through.
        final JComponent panel = new MJPanel() {
            public Dimension getMinimumSize() {
                return new Dimension(offset, offset);
            }

            public Insets getInsets() {
                return new Insets(offset, offset, offset, offset);
            }
        };
        panel.setOpaque(false);
        return panel;
    }
}
