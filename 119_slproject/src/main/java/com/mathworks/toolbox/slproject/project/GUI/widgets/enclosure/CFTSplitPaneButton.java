package com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.cmlinkutils.icon.IconUtil;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The button that appears on the top right of a {@link MinimizableEnclosure}, used to maximize and
 * minimize it.
 */
class CFTSplitPaneButton implements ComponentBuilder {
    private static final Icon UP_ARROW = IconUtil.createArrowIcon(true);
    private static final Icon DOWN_ARROW = IconUtil.createArrowIcon(false);

    private final MJButton fButton;
    private final Minimizer fMinimizer;

    /**
     * The constructor. Requires a {@link Minimizer} as an argument to determine the displayed arrow
     * direction and what to do on a button click.
     *
     * @param minimizer A {@link Minimizer}.
     */
    CFTSplitPaneButton(final Minimizer minimizer) {
        fMinimizer = minimizer;

        // The down arrow is only a starting value. The update() call at the end of the constructor
        // replaces it from the minimizer's current state.
        fButton = new MJButton(DOWN_ARROW);
        fButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The click reads the state each time, so one listener toggles in both directions.
                // It does not change the icon; the owner must call update() afterwards.
                if (fMinimizer.isMinimized()) {
                    fMinimizer.restore();
                } else {
                    fMinimizer.minimize();
                }
            }
        });
        fButton.setName("button.minimize");
        fButton.setOpaque(false);

        MJToolBar.configureButton(fButton);

        update();
    }

    /**
     * Updates this button's icon based on whether the split pane is currently minimized or not.
     */
    public void update() {
        // The up arrow shows while minimized, because a click will then restore. The down arrow
        // shows while expanded.
        fButton.setIcon(fMinimizer.isMinimized() ? UP_ARROW : DOWN_ARROW);
    }

    @Override
    public JComponent getComponent() {
        return fButton;
    }
}
