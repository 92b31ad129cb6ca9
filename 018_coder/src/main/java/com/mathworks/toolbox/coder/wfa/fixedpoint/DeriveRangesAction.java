/*
 * A toolbar toggle action for deriving ranges by static analysis. Its popup shows the given option
 * panel, and the shortcut part runs the supplied analysis runnable directly. The icon is drawn in
 * code.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

final class DeriveRangesAction extends PopupBarToggleAction {

    private final StaticAnalysisOptionPanel fOptionPanel;
    private final Runnable fRunAnalysis;

    DeriveRangesAction(final PopupBarManager manager,
                       final StaticAnalysisOptionPanel optionPanel,
                       final Runnable runAnalysis) {
        // The icon is built at height 24; the name and tooltip come from resource keys.
        super(CoderResources.getString("wfa.fixedpoint.computeDerivedRanges"), createIcon(24), manager, optionPanel);
        fOptionPanel = optionPanel;
        fRunAnalysis = runAnalysis;
        setComponentName("wfa.button.computeDerivedRanges");
        setTip(CoderResources.getString("f2f.action.runStaticAnalysis.tooltip"));
    }

    /**
     * The shortcut bypasses the option panel and just runs the analysis runnable.
     */
    protected void shortcutActionPerformed(final ActionEvent e) {
        fRunAnalysis.run();
    }

    /**
     * Draws a 38-pixel-wide icon. It shows two stacked bracket pairs on the left, each bracket
     * pair spanning y 6 to 10 and 14 to 18 at x 6 and 11. It also shows a circle with a plus sign.
     * At height 24 the circle spans x 16 to 28 and y 6 to 18, with the plus centred at (22, 12).
     */
    private static Icon createIcon(final int height) {
        return ToolbarUtils.createIcon(38, height, new ParameterRunnable<Graphics2D>() {
            public void run(final Graphics2D graphics) {
                graphics.setStroke(new BasicStroke(1.2F));

                /* [ */
                graphics.draw(new Line2D.Double(6, 6, 6, 10));
                graphics.draw(new Line2D.Double(6, 6, 7, 6));
                graphics.draw(new Line2D.Double(6, 10, 7, 10));
                graphics.draw(new Line2D.Double(6, 14, 6, 18));
                graphics.draw(new Line2D.Double(6, 14, 7, 14));
                graphics.draw(new Line2D.Double(6, 18, 7, 18));
                /* ] */
                graphics.draw(new Line2D.Double(11, 6, 11, 10));
                graphics.draw(new Line2D.Double(11, 6, 10, 6));
                graphics.draw(new Line2D.Double(11, 10, 10, 10));
                graphics.draw(new Line2D.Double(11, 14, 11, 18));
                graphics.draw(new Line2D.Double(11, 14, 10, 14));
                graphics.draw(new Line2D.Double(11, 18, 10, 18));

                graphics.draw(new RoundRectangle2D.Double(16, height / 2 - 6, 12, 12, 12, 12));
                graphics.draw(new Line2D.Double(22, height / 2 - 3, 22, height / 2 + 3));
                graphics.draw(new Line2D.Double(19, height / 2, 25, height / 2));
            }
        });
    }

}
