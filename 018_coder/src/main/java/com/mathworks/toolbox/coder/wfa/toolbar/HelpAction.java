/*
 * Toolbar action that asks the workflow advisor's selected view to show its help. Its icon is
 * drawn in code rather than loaded from a file: a DPI-scaled square image containing a stroked
 * circle with a bold question mark centered inside it.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public final class HelpAction extends MJAbstractAction {

    private final WorkflowAdvisor fWorkflowAdvisor;

    public HelpAction(WorkflowAdvisor workflowAdvisor) {
        // The action has an empty name, so the button shows only the icon; 24 pixels is scaled for
        // the screen DPI before the icon is drawn.
        super("", createIcon(GuiUtils.scaleForDPI(24), GuiUtils.scaleForDPI(24)));
        fWorkflowAdvisor = workflowAdvisor;
        setComponentName("wfa.button.help");
        setTip(CoderResources.getString("wfa.help.show.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Help goes to whichever view is selected at click time, not to the view that was selected
        // when the action was built.
        fWorkflowAdvisor.getSelectedView().showHelp();
    }

    private static Icon createIcon(final int width, final int height) {
        return ToolbarUtils.createIcon(width, height, new ParameterRunnable<Graphics2D>() {
            @Override
            public void run(Graphics2D param) {
                // Insets the circle by 2 pixels on each side (width - 4 total), so the stroke is
                // not clipped at the image edges.
                Ellipse2D.Double ellipse = new Ellipse2D.Double(2, 2, width - 4, height - 4);
                param.setStroke(GuiDefaults.TOOLBAR_ICON_STROKE);
                param.draw(ellipse);
                // The glyph size follows the coder font: for a 12-point coder font, (int)(1.3 *
                // 12) gives a 15-point bold Arial.
                param.setFont(new Font("Arial", Font.BOLD, (int) (1.3 * GuiDefaults.getCoderFont().getSize())));
                Rectangle2D bounds = param.getFontMetrics().getStringBounds("?", param);
                // Centers the glyph: x is the image center minus half the string width. The
                // baseline is the center plus half the ascent, less one pixel. For example, height
                // 24 and ascent 14 gives 12 + 7 - 1 = 18.
                param.drawString("?", (float) (width / 2 - (bounds.getWidth() / 2.0)),
                        height / 2 + param.getFontMetrics().getAscent() / 2 - 1);
            }
        });
    }
}
