/*
 * Stacks a main panel and a see-through cover in one layered pane that callers put in their UI.
 * The main panel sits on the default layer; turning the glass on adds the cover on the palette
 * layer above it, painted in its background color at a fixed alpha. Each layout pass sizes both to
 * the whole pane. The cover can hold one component, either centered at its preferred size or
 * stretched to fill the cover less a padding.
 */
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
 * Wraps and displays a panel with an optional translucent cover on top.
 */
public class OverlayPanel implements ComponentBuilder
{
    /** Alpha of the glass - 0 is totally transparent, 255 is totally opaque */
    private static final int GLASS_ALPHA = 200;
    private final JComponent fGlassPanel;
    private final JComponent fLayeredPanel;
    private boolean fGlassShowing = false;

    /**
     * Wraps a panel.
     * @param mainPanel The panel to contain the application
     */
    public OverlayPanel(final JComponent mainPanel)
    {
        // Because the panel is not opaque, Swing skips its background, so this fills it by hand
        // with the see-through color before the children are painted over it.
        fGlassPanel = new MJPanel(){
            protected void paintComponent(Graphics g) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                super.paintComponent(g);
            }

            public void setBackground(Color bg){
                // Every background is stored with alpha 200 whatever alpha it came with, so
                // Color.WHITE becomes (255, 255, 255, 200).
                super.setBackground(new Color(
					bg.getRed(), 
					bg.getGreen(),
					bg.getBlue(),
					GLASS_ALPHA));
                
            }
        };
        // Marking it non-opaque makes Swing paint the main panel beneath first, which is what lets
        // that panel show through the cover.
        fGlassPanel.setOpaque(false);
        fGlassPanel.setBackground(Color.WHITE);

        // Prevent the mouse from being used
        fGlassPanel.addMouseListener(new MouseAdapter(){});

        fLayeredPanel = new MJLayeredPane(){
            @Override
            public void doLayout() {
                // Sizes both children to the pane on each layout pass, so the cover always matches
                // the main panel; the cover is sized even while it is not added.
                Dimension size = fLayeredPanel.getSize();
                mainPanel.setSize(size);
                fGlassPanel.setSize(size);
                super.doLayout();
            }
        };

        fLayeredPanel.setName("OverlayLayeredPanel");
        fLayeredPanel.add(mainPanel, JLayeredPane.DEFAULT_LAYER);
    }

    public JComponent getComponent() {
        return fLayeredPanel;
    }

    public void setGlassEnabled(boolean enabled) {
        // fGlassShowing stops the cover from being added twice or removed when absent; the repaint
        // below runs in every case.
        if (enabled && !fGlassShowing) {
            // Show the glass
            fGlassPanel.setVisible(true);
            fLayeredPanel.add(fGlassPanel, JLayeredPane.PALETTE_LAYER);
        }
        else if (!enabled && fGlassShowing) {
            // Hide the glass
            fLayeredPanel.remove(fGlassPanel);
            fGlassPanel.setVisible(false);
        }

        fLayeredPanel.repaint();
        fGlassShowing = enabled;
    }

    public void setGlassComponent(JComponent glassComp) {
        fGlassPanel.removeAll();
        if (glassComp != null) {
            GroupLayout layout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(layout);

            // Unbounded gaps on both sides take all the spare room, so the component keeps its
            // preferred size and sits centered both ways.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGap(0, 0, Integer.MAX_VALUE)
                    .addComponent(glassComp, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Integer.MAX_VALUE)
            );

            layout.setVerticalGroup(layout.createSequentialGroup()
                     .addGap(0, 0, Integer.MAX_VALUE)
                     .addComponent(glassComp, 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addGap(0, 0, Integer.MAX_VALUE)
            );
        }
        fLayeredPanel.repaint();
    }

    public void setStretchedGlassComponent(JComponent glassComp, int padding) {
        fGlassPanel.removeAll();
        if (glassComp != null) {
            GroupLayout layout = new GroupLayout(fGlassPanel);
            fGlassPanel.setLayout(layout);

            // Horizontal gaps are fixed at padding, so the component gets the width left over:
            // with padding 10 in a 300-wide cover it is 280 wide.
            layout.setHorizontalGroup(layout.createSequentialGroup()
                    .addGap(padding, padding, padding)
                    .addComponent(glassComp)
                    .addGap(padding, padding, padding)
            );

            // Vertical gaps may shrink from padding down to 0 and the component may grow without
            // limit, so it stretches to fill the height.
            layout.setVerticalGroup(layout.createSequentialGroup()
                    .addGap(0, padding, padding)
                    .addComponent(glassComp, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                    .addGap(0, padding, padding)
            );
        }
        fLayeredPanel.repaint();
    }
}
