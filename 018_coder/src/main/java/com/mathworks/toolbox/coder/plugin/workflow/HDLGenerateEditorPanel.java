/*
 * Workflow step widget that runs HDL code generation through a MATLAB feval and shows the output
 * in a read-only CodeInfoView tab beside the generate step's parameter tabs. The constructor
 * builds the tab panel and activates the view, so an entry-point file shows before any run.
 * createStepRunProcess returns a one-command process. Its result handler turns the returned
 * structure into a ConversionModel and hands it to the view, which then picks the converted file
 * to show. dispose releases the view.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.mi.FevalCommand;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.settingsui.TabbedParamSetPanel;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowStepWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class HDLGenerateEditorPanel implements WorkflowStepWidget
{

    private final Configuration fConfiguration;
    private final CodeInfoView fCodeInfoView;
    private final JComponent fComponent;

    public HDLGenerateEditorPanel(@NotNull MJFrame frame, @NotNull Configuration configuration) {
        fConfiguration = configuration;
        fComponent = new MJPanel(new BorderLayout());
        // Passing null gives no tabbed pane initializer, so the view places an empty label where
        // the output pane would go.
        fCodeInfoView = new CodeInfoView(frame, configuration, null);
        // Parameter tabs come from the step keyed category.workflow.generate, and the editor tab
        // is added after them.
        TabbedParamSetPanel configPanel = new TabbedParamSetPanel(fConfiguration.getProject(), fConfiguration.getTarget().getWorkflow().getStepByKey("category.workflow.generate").getParamSets());
        configPanel.addTab(CoderResources.getString("hdl.generate.editorTab"), fCodeInfoView.getEditorComponent());


        fComponent.add(configPanel.getComponent());

        // Shows an initial file before any generation has run, while the view still has no model.
        fCodeInfoView.activate();
    }

    @Override
    public void activate()
    {

    }

    @Override
    public DeploymentProcess createStepRunProcess()
    {
        // The arguments name the generation routine in emlcprivate and pass the absolute path of
        // the configuration's file.
        FevalCommand command = new FevalCommand("", "emlcprivate", "hdlManagerEval", "wfa_generateCode", fConfiguration.getFile().getAbsolutePath()) {
            @Override
            protected void handleResult(Object result) {
                // The returned value is translated into Inference structures, and only the first
                // one is used.
                List<InferenceMI.Inference> structs = StructureUtils.translate(InferenceMI.Inference.class, result);
                // An empty result still produces a new, empty ConversionModel, which replaces the
                // view's previous model.
                InferenceModel model = new ConversionModel();
                if (!structs.isEmpty()) {
                    model.setData(structs.iterator().next());
                }
                fCodeInfoView.setInferenceModel(model);
            }
        };
        // Requests one output value; handleResult receives it as its argument.
        command.setOutputCount(1);
        return DeploymentEngine.createProcess(fConfiguration, new Command[]{ command});
    }

    @Override
    public void reset()
    {

    }

    @Override
    public boolean hasIntegratedControlsAndOutput()
    {
        // Unlike AbstractRequiredInputStep, this widget reports that it has no integrated controls
        // and output.
        return false;
    }

    @Override
    public Component getComponent()
    {
        return fComponent;
    }

    @Override
    public void dispose()
    {
        fCodeInfoView.dispose();
    }

}
