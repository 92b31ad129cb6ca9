/*
 * Toolbar action that starts type validation by calling the controller's validateTypes(false,
 * null), both on a button press and through direct calls to run. Its label keeps its line breaks
 * only when the configuration's target key contains "hdl"; otherwise each newline becomes a space.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.event.ActionEvent;

public final class ValidateTypesAction extends MJAbstractAction {
    private final FixedPointController fController;

    public ValidateTypesAction(final FixedPointController controller) {
        super(expand(controller.getData().getConfiguration(),
                        CoderResources.getString("f2f.action.validateTypes")),
              CoderResources.getIcon("validate_types.png"));
        fController = controller;

        setTip(CoderResources.getString("f2f.action.validateTypes.tooltip"));
        setComponentName("f2f.action.validateTypes");
    }

    private static String expand(final Configuration cfg, final String str) {
        if (cfg.getTarget().getKey().contains("hdl")) {
            return str;
        } else {
            return str.replaceAll("\n", " ");
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent event) {
        run();
    }

    public void run() {
        fController.validateTypes(false, null);
    }
}
