/*
 * Toolstrip section holding the Package button, which starts disabled and is enabled through
 * enableAction. A click logs a usage event carrying the target type, saves the project first if it
 * has unsaved changes, and then runs the given packaging action.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import static com.mathworks.toolbox.compiler.CompilerResourceUtils.PACKAGEICON;
import static com.mathworks.toolbox.compiler.CompilerResourceUtils.getString;

import com.mathworks.ddux.ddux;
import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.desktop.DeploymentProcessAction;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.TSButtonWithTwoStateTooltip;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeListener;

public class PackageToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {
    /**
     * Button whose tooltip has both an enabled text and a disabled text.
     */
    private TSButton fPackageButton = new TSButtonWithTwoStateTooltip(//
        getString("toolstrip.package"), //
        PACKAGEICON, //
        getString("toolstrip.package.enabled.tooltip"), //
        getString("toolstrip.package.disabled.tooltip"));

    public PackageToolstripSection(final DeploytoolToolstripClient client, final DeploymentProcessAction packageAction) {
        super("deploytool_package", MJUtilities.exciseMnemonic(getString("toolstrip.package")));
        fPackageButton.setEnabled(false);
        // The disabled tooltip is set explicitly to match the initial disabled state.
        fPackageButton.setToolTipText(getString("toolstrip.package.disabled.tooltip"));
        add(fPackageButton);

        fPackageButton.setName("ts.package.button");
        fPackageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The event data holds only the configuration's target type, under the key
                // "target".
                Map<String, String> data = new HashMap<String, String>();
                data.put("target", client.getProject().getConfiguration().getParamAsString("param.target.type"));
                ddux.logUIEvent("MATLAB Compiler", //
                        "deployTool:toolstrip", //
                        "ts.package.button", //
                        ddux.ElementType.BUTTON, //
                        ddux.EventType.CLICK, //
                        data);
                // A dirty project is saved before packaging; if the save fails or is declined, the
                // click stops here and nothing is packaged.
                if (client.isDirty()) {
                    if (!client.saveOperation()) {
                        return;
                    }
                }
                packageAction.actionPerformed(e);
            }
        });
    }

    @Override
    public boolean readyForPackage() {
        // This section never blocks packaging itself.
        return true;
    }

    /**
     * Has nothing to report, so change listeners are ignored.
     */
    @Override
    public void addChangeListener(ChangeListener changeListener) {
    }

    @Override
    public void enableAction(boolean enable) {
        fPackageButton.setEnabled(enable);
    }
}
