/*
 * Swing action that opens the fixed-point help topic, using the help map of the configuration's
 * current target and the given window as parent.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Action encapsulating the Fixed-Point Converter help.
 */
public final class HelpAction extends MJAbstractAction {
    private final Window fParent;
    private final Configuration fConfiguration;

    public HelpAction(Window parent,
                      Configuration config) {
        // The label comes from the shared built-in resources and the icon from the coder
        // resources.
        super(BuiltInResources.getString("button.help"), CoderResources.getIcon("help_ts_24.png"));

        fParent = parent;
        fConfiguration = config;

        setTip(null);
        setComponentName("f2f.action.help");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The map path is resolved on every trigger rather than stored, so it follows whatever
        // target the configuration holds at click time.
        final String targetMapFile = PluginManager.resolveHelpMapPath(fConfiguration.getTarget().getHelpMapPath());
        MLHelpServices.cshDisplayTopic(fParent, targetMapFile, "help_button_fixed_point");
    }
}
