package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.widgets.TargetListWidget;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import javax.swing.event.ChangeListener;

/**
 * This class is the container for the Target Type options.
 */
public class TargetToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {

    private TSList fTargetList;
    private TargetListWidget fTargetListWidget;

    public TargetToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        super("applicationType",
                CompilerResourceUtils.getString("toolstrip.applicationtype"),
                -3);
        ParamWidgetBinder binder = client.getWidgetBinder();

        Param param = config.getTarget().getParam("param.target.type");
        fTargetListWidget = new TargetListWidget(param, config.getProject());
        binder.register(param, fTargetListWidget);

        // Check before calling isRegisteredSubtarget to ensure param value exists in config
        final String selectedApp = config.getParamAsString(param.getKey());
        // Short-circuit order matters: isRegisteredSubtarget is only reached with a non-empty
        // value. A missing, empty or unregistered target type resets the list to its default.
        if (selectedApp == null ||
                selectedApp.isEmpty() ||
                !DeploytoolClientBuilderFactory.isRegisteredSubtarget(config.getTarget().getKey(), selectedApp))
        {
            fTargetListWidget.updateTargetList(null); // Update targetList based on default configuration
        }

        // Read the list after any reset so it reflects the current target list.
        fTargetList = fTargetListWidget.getTargetList();
        // The widget's component must be a TSScrollPane, or this cast throws.
        this.add((TSScrollPane) fTargetListWidget.getComponent());
    }

    @Override
    public boolean readyForPackage() {
        // Ready only when a target is selected
        return (fTargetList.getSelectedIndex() > -1);
    }

    @Override
    public void addChangeListener(final ChangeListener listener) {
        fTargetListWidget.addChangeListener(listener);
    }

    @Override
    public void enableAction(boolean enabled) {
        // Only the list is toggled; the widget's listeners stay attached.
        fTargetList.setEnabled(enabled);
    }

    /**
     * This method must be called prior to deploytool exiting in order that message handlers be deregistered.
     */
    @Override
    public void dispose() {
        fTargetListWidget.dispose();
    }
}
