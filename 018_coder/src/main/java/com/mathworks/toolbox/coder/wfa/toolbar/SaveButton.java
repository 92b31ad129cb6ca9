/*
 * Draws a save glyph on a toolbar button that saves all edited files on click and is enabled only
 * while the app's edit manager reports dirty files. The constructor registers a property-change
 * listener on the edit manager and then calls updateEnabledState once, so the starting state is
 * set before any event arrives. Each update recomputes the enabled flag and the tooltip together.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class SaveButton extends MJButton implements ToolbarButton {

    private final CoderApp fApp;
    
    public SaveButton(CoderApp app) {
        fApp = app;
        setName("wfa.button.save");
        addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doSave(); } });
        // Any property change, whatever its name, triggers a full recompute rather than reading
        // the event's value.
        fApp.getEditManager().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateEnabledState();
            }
        });
        updateEnabledState();
    }

    private void updateEnabledState() {
        // The update goes through MJUtilities.runOnEventDispatchThread so the Swing enabled and
        // tooltip state is changed on the event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() { public void run() {
            setEnabled(fApp.getEditManager().hasDirtyFiles());
            // Read after setEnabled, so the tooltip follows the state just set.
            if (isEnabled()) {
                setToolTipText(CoderResources.getString("wfa.save.tooltip.enabled"));
            } else {
                setToolTipText(CoderResources.getString("wfa.save.tooltip.disabled"));
            }
        }});
    }
    
    @Override
    public void paintComponent(Graphics graphics) {
        ToolbarUtils.paint(this, graphics);
    }
    
    @Override
    public void paintContent(Graphics2D graphics) {
        graphics.setStroke(new BasicStroke(1.5F));
        final double gap = 4.0;
        // Outer outline with a cut bottom-left corner: at 28 pixels the box runs from 4 to 23, the
        // bottom edge stops at x 7 and a diagonal climbs to (4, 21).
        graphics.draw(new Line2D.Double(gap, gap, getWidth() - gap - 1, gap));
        graphics.draw(new Line2D.Double(getWidth() - gap - 1, gap, getWidth() - gap - 1, getHeight() - gap - 1));
        graphics.draw(new Line2D.Double(getWidth() - gap - 1, getHeight() - gap - 1, gap*1.75, getHeight() - gap - 1));
        graphics.draw(new Line2D.Double(gap*1.75 - 1, getHeight() - gap - 1, gap, getHeight() - gap*1.75));
        graphics.draw(new Line2D.Double(gap, getHeight() - gap*1.75 - 1, gap, gap));
        graphics.setStroke(new BasicStroke(1.2F));
        // Upper box in a thinner stroke, hanging from the top edge between x 7 and x 20 with its
        // bottom at y 13 for height 28.
        graphics.draw(new Line2D.Double(gap*1.75, gap, gap*1.75, getHeight()/2.0 - 2.0));
        graphics.draw(new Line2D.Double(gap*1.75, getHeight()/2.0 - 1.0, getWidth() - gap*1.75 - 1, getHeight()/2.0 - 1.0));
        graphics.draw(new Line2D.Double(getWidth() - gap*1.75 - 1, getHeight()/2.0 - 1.0, getWidth() - gap*1.75 - 1, gap));
        // Lower box rising from the bottom edge to y 16 between x 8 and 19; the extra verticals at
        // x 18 and 17 thicken its right side.
        graphics.draw(new Line2D.Double(gap*2.0, getHeight() - gap - 1, gap*2.0, getHeight()/2.0 + 2.0));
        graphics.draw(new Line2D.Double(gap*2.0, getHeight()/2.0 + 2.0, getWidth() - gap*2.0 - 1, getHeight()/2.0 + 2.0));
        graphics.draw(new Line2D.Double(getWidth() - gap*2.0 - 1, getHeight()/2.0 + 2.0, getWidth() - gap*2.0 - 1, getHeight() - gap - 1));
        graphics.draw(new Line2D.Double(getWidth() - gap*2.0 - 2.0, getHeight()/2.0 + 2.0, getWidth() - gap*2.0 - 2.0, getHeight() - gap - 1));
        graphics.draw(new Line2D.Double(getWidth() - gap*2.0 - 3.0, getHeight()/2.0 + 2.0, getWidth() - gap*2.0 - 3.0, getHeight() - gap - 1));
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(28, 28);
    }
    
    private void doSave() {
        fApp.getEditManager().saveAll();
    }
}
