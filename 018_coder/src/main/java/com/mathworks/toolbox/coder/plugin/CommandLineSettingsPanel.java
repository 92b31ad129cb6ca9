/*
 * Builds the command-line settings panel as one GridBagLayout row. The row holds a bound
 * GenCodeOnly widget for the current artifact, a GenerateMain widget for visible executable
 * builds, and a spacer. Widgets are created through a ParamWidgetBinder, which dispose() releases.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class CommandLineSettingsPanel implements ProjectComponent {
    private final Configuration fConfiguration;

    private final MJPanel fComponent = new MJPanel(new GridBagLayout());
    private final ParamWidgetBinder fBinder;

    public CommandLineSettingsPanel(Configuration config)
    {
        this.fComponent.setOpaque(false);

        this.fBinder = new ParamWidgetBinder(config.getProject(), false);
        this.fConfiguration = config;
        GridBagConstraints gbc1 = new GridBagConstraints();


        // Any artifact other than mex, including exe, uses the grt GenCodeOnly parameter.
        String artifact = config.getParamAsString("param.artifact");
        if (artifact.equals("option.target.artifact.mex"))
        {
            Component comp = this.fBinder.createAndRegister(this.fConfiguration.getTarget().getParam("param.mex.GenCodeOnly"));
            gbc1.gridx = 1;
            gbc1.gridy = 1;
            // The 16-pixel right inset separates this widget from whatever follows in the row.
            gbc1.insets = new Insets(3, 3, 3, 16);
            this.fComponent.add(comp, gbc1);
        }
        else
        {
            Component comp = this.fBinder.createAndRegister(this.fConfiguration.getTarget().getParam("param.grt.GenCodeOnly"));
            gbc1.gridx = 1;
            gbc1.gridy = 1;
            gbc1.insets = new Insets(3, 3, 3, 16);
            this.fComponent.add(comp, gbc1);
        }


        if (artifact.equals("option.target.artifact.exe")) {
            if (config.isParamVisible("param.buildtool.GenerateMain"))
            {
                Component comp = this.fBinder.createAndRegister(this.fConfiguration.getTarget().getParam("param.buildtool.GenerateMain"));
                // On Macintosh the widget drops to row 2 under the first one and keeps its insets;
                // elsewhere it moves to column 2, with the 16-pixel gap on its left instead.
                if (PlatformInfo.isMacintosh()) {
                    gbc1.gridy += 1;
                } else {
                    gbc1.gridx += 1;
                    gbc1.insets = new Insets(3, 16, 3, 3);
                }

                this.fComponent.add(comp, gbc1);
            }
        }

        // gridx is 1 or 2 before the increment, so the spacer lands right of the last widget. fill
        // 2 is HORIZONTAL and weightx 1.0 gives it all spare width, keeping the widgets
        // left-aligned.
        if (!(PlatformInfo.isMacintosh())) {
            ++gbc1.gridx;
            gbc1.fill = 2;
            gbc1.weightx = 1.0;
            MJPanel hspacer = new MJPanel();
            hspacer.setOpaque(false);
            this.fComponent.add(hspacer, gbc1);
        }


    }

    public Component getComponent()
    {
        return this.fComponent;
    }

    /**
     * Only the binder is released; the panel itself is left to its container.
     */
    public void dispose() {
        this.fBinder.dispose();
    }
}
