/*
 * Toolbar toggle action for testing; through PopupBarToggleAction it opens a popup bar panel and
 * also offers a shortcut path. The supplied readiness check decides when the shortcut is
 * available, and the supplied Runnable performs it. The label and tooltip switch to fixed-point
 * variants when isFixedPoint is set, and the icon is a filled right-pointing triangle drawn at 22
 * pixels.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.PopupBarOptionPanel;
import com.mathworks.toolbox.coder.wfa.toolbar.PopupBarToggleAction;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.Icon;

public class TestAction extends PopupBarToggleAction {
    
    private final CoderApp fApp;
    private final ReturnRunnable<Boolean> fShortcutReady;
    private final Runnable fShortcutAction;
    
    /**
     * isFixedPoint only selects the resource keys for the label and tooltip; the other arguments
     * are stored or passed to the superclass.
     */
    public TestAction(CoderApp app,
                      PopupBarManager popupManager,
                      PopupBarOptionPanel popup,
                      Runnable shortcutAction,
                      ReturnRunnable<Boolean> shortcutReady, 
                      boolean isFixedPoint) {
        super(
            CoderResources.getString(isFixedPoint ? "wfa.action.test.f2f" : "wfa.action.test"),
            createIcon(22),
            popupManager,
            popup
        );
        
        fApp = app;
        fShortcutReady = shortcutReady;
        fShortcutAction = shortcutAction;
        
        setComponentName("wfa.button.test");
        setTip(CoderResources.getString(isFixedPoint ? "wfa.test.tooltip.fixedpoint" : "wfa.test.tooltip"));
    }
    
    @Override
    protected void shortcutActionPerformed(ActionEvent e) {
        fShortcutAction.run();
    }

    /**
     * Calls the supplied check every time, so readiness is never cached.
     */
    @Override
    protected boolean isShortcutReady() {
        return fShortcutReady.run();
    }

    /**
     * Joins three segments, (8,6)-(15,11), (15,11)-(7,16) and (7,15)-(7,6), into one path and
     * fills it. The y coordinates scale with height, while the x coordinates assume width 22.
     */
    private static Icon createIcon(final int height) {
        return ToolbarUtils.createIcon(
            height,
            height,
            new ParameterRunnable<Graphics2D>() {
                @Override
                public void run(Graphics2D graphics) {
                    graphics.setStroke(new BasicStroke(1.7f));
                    GeneralPath path = new GeneralPath();
                    final int width = 22;
                    path.append(new Line2D.Double(8, 6, width - 7, height / 2), true);
                    path.append(new Line2D.Double(width - 7, height / 2, 7, height - 6), true);
                    path.append(new Line2D.Double(7, height - 7, 7, 6), true);
                    graphics.fill(path);
                }
            }
        );
    }
}
