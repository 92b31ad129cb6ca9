/*
 * Paints a drop-down toolbar button's main area as a filled triangle followed by a localized
 * label, and sizes it to that label. The constructor keeps the app, passes the action and ready
 * check to inherited setters, and measures the label once. The tooltip is not stored but asked of
 * ToolbarUtils with the app on each request.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.DropDownButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public final class RunSimulationButton extends DropDownButton {

    private final String fText;
    private final double fTextWidth;

    private final CoderApp fApp;
    
    public RunSimulationButton(CoderApp app, Runnable action, ReturnRunnable<Boolean> readyCheck) {
        fApp = app;
        setShortcutAction(action);
        setReady(readyCheck);
        
        setName("wfa.button.runSimulation");
        fText = CoderResources.getString("wfa.fixedpoint.runSimulation");
        fTextWidth = ToolbarUtils.getTextWidth(fText);
    }
    
    @Override
    public void paintMainContent(Graphics2D graphics) {
        graphics.setStroke(new BasicStroke(1.5F));
        final GeneralPath shape = new GeneralPath();
        final int width = 16;
        final int height = 16;
        // Integer division makes width/3 equal 5, so the vertices are (5, mid-8), (5, mid+8) and
        // (21, mid), where mid is getHeight()/2 truncated; appending with connect true joins them
        // into one outline that fill can cover.
        shape.append(new Line2D.Double(width/3, getHeight()/2 - height/2, width/3, getHeight()/2 + height/2), true);
        shape.append(new Line2D.Double(width/3, getHeight()/2 + height/2, width/3 + width, getHeight()/2), true);
        shape.append(new Line2D.Double(width/3 + width, getHeight()/2, width/3, getHeight()/2 - height/2), true);
        graphics.fill(shape);
        // 2*width/3 is 10 after integer division, so the label starts at x 26.
        ToolbarUtils.drawString(this, graphics, fText, width + 2*width/3);
    }
    
    @Override
    public Dimension getMainPreferredSize() {
        final int width = (int)(32 + fTextWidth);
        return new Dimension(width, 24);
    }
    
    /**
     * Get the tooltip for this button.
     */
    @Override
    public String getToolTipText() {
        return ToolbarUtils.getTestButtonToolTip(fApp);
    }
}
