/*
 * Shows the target's "param.output.type" parameter as a toolstrip list widget, registered with the
 * client's widget binder so edits stay in step with the parameter. Readiness, change listeners,
 * enabling and disposal are all delegated to that widget.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.deployment.widgets.ToolstripListWidget;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import javax.swing.event.ChangeListener;

public class OutputTypesToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {
    
    private ToolstripListWidget fList; 
    
    public OutputTypesToolstripSection(DeploytoolToolstripClient toolstripClient, Configuration config){
        super("compiler_outputs", MJUtilities.exciseMnemonic(CompilerResourceUtils.getString("toolstrip.outputs")));
        
        ParamWidgetBinder binder = toolstripClient.getWidgetBinder();
        Param param = config.getTarget().getParam("param.output.type");
        
        fList = new ToolstripListWidget(param, config.getProject());
        // Registration with the binder is what ties the widget's value to the parameter; without
        // it, edits in the list would not reach the configuration.
        binder.register(param, fList);
        
        add((TSComponent) fList.getComponent());
    }
    
    @Override
    public boolean readyForPackage() {
        // Packaging is allowed only once the list holds at least one output type; both null and
        // empty data block it.
        return fList.getData() != null && !fList.getData().isEmpty();
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        fList.addChangeListener(changeListener);
    }

    @Override
    public void enableAction(boolean enable) {
        fList.setEnabled(enable);
    }

    /**
     * Releases the widget, which is the only resource this section holds.
     */
    @Override
    public void dispose() {
        fList.dispose();
    }
}
