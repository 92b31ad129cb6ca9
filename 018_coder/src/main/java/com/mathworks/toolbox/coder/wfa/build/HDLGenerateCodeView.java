/*
 * Adapts the code generation view for HDL. It wraps the app's model in an HDL extended model, then
 * builds an inference table context, a drill-down variable table and a function table over that
 * model. Property changes on the model go through a RequestFilter that serializes the model into
 * the configuration and refreshes the inference table. When a build finishes, a logged deployment
 * process loads all variable kinds and only then runs the base handling. Afterwards, on the event
 * thread, it adds the function tab once and initializes both tables. Selecting a file in the IDE
 * file sets points the function table at that file.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.app.ide.IDEContext;
import com.mathworks.toolbox.coder.fixedpoint.HDLCoderDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class HDLGenerateCodeView extends GenerateCodeView {
    /**
     * Key under which runWithLog records the source-inspection run.
     */
    private static final String SOURCE_INSPECTION_LOG_KEY = "Source File Analysis";
    private static final String KEY_FUNCTION_TABLE_TAB = "function-table";
    private static final String RES_FUNCTION_TAB_LABEL = "wfa.hdl.functionTabLabel";
    
    private final HDLExtendedModel fHdlModel;
    private final HDLInferenceTableContext fTableContext;
    private final HDLDrillDownTable<Variable> fVariableDownTable;    
    private final HDLDrillDownDelegates.InferenceSourceView fVariableSourceView;
    
    private final HDLFunctionTable fFunctionTable;
    private final HDLDrillDownTable<Function> fFunctionDownTable;
    private IDEContext fContext;
    private EditorView fEditor;
    /**
     * Cleared the first time the function tab is added, so later builds reuse the tab instead of
     * adding another one.
     */
    private boolean fNeedsFunctionTab = true;
    
    /**
     * The table context, the source view and both tables share the single fHdlModel, so edits made
     * in any of them reach the same listener registered just below. The variable drill-down labels
     * each variable by its name through the converter.
     */
    public HDLGenerateCodeView(CoderApp app, StepModel model, Step step) {
        super(app, model, step);
        
        fHdlModel = new HDLExtendedModel(getApp().getModel()); 
        fHdlModel.addPropertyChangeListener(createHDLPropertyChangeListener());
        fTableContext = new HDLInferenceTableContext(fHdlModel);
        fVariableSourceView = new HDLDrillDownDelegates.InferenceSourceView(fTableContext);

        fVariableDownTable = new HDLDrillDownTable<Variable>(HDLTableUtils.createParameterContext(fHdlModel), fVariableSourceView,
                new HDLDrillDownDelegates.DefaultDrillDownView(getApp(), new Converter<Variable, String>() {
                    public String convert(Variable source) {
                        return source.getName();
                    }
                }),
                true);
      
        fFunctionTable = new HDLFunctionTable(fHdlModel, getApp());
        fFunctionDownTable = null;
        
        getApp().getIDEView().getFileSets().addSelectionListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateSelectedFile();
            }
        });
    }
    
    /**
     * Defers the work to the event dispatch thread because it updates the Swing function table. A
     * null selection leaves the table's current file as it was.
     */
    private void updateSelectedFile() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if(fFunctionTable == null)
                    return;

                File selectedFile = getApp().getIDEView().getFileSets().getSelectedFile();
                if(selectedFile != null)
                    fFunctionTable.setCurrentFile(selectedFile);
            }
        });
    }
    
    @Override
    protected InferenceTable.InferenceTableContext getInferenceTableContext() {
        return fTableContext;
    }

    /**
     * Points the shared source view at the newly built table, then returns the drill-down
     * component instead of the bare table.
     */
    @Override
    protected JComponent wrapInferenceTable(InferenceTable table) {
        fVariableSourceView.updateView(table);
        return fVariableDownTable.getComponent();
    }

    /**
     * Wraps the base build-finished handling in a Command so that it runs inside a deployment
     * process whose output is logged under SOURCE_INSPECTION_LOG_KEY. The base handler and the tab
     * setup run only from the callback of loadAllVariableKinds, so they see the variable kinds
     * already loaded.
     */
    @Override
    protected void doBuildFinished(final CoderBuildManager.BuildType buildType, final boolean success) {
        
        Command command = new Command() {
            public void execute(final CommandStatus context) {
                ConversionUtils.loadAllVariableKinds(fHdlModel.getCoreModel(), new Runnable() {   
                    public void run() {                                           
                        HDLGenerateCodeView.super.doBuildFinished(buildType, success);
                        // Reports completion to the command status once the base handling has
                        // returned.
                        context.finished();
                        
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                if(fNeedsFunctionTab) {
                                    fNeedsFunctionTab = false;
                                    fContext.addTab(KEY_FUNCTION_TABLE_TAB, CoderResources.getString(RES_FUNCTION_TAB_LABEL), fFunctionTable.getComponent());
                                }
                                // Both tables are re-initialized after every completed build,
                                // always after the variable kinds have been loaded.
                                fVariableDownTable.init();
                                fFunctionTable.init();
                            }
                        });
                        
                    }
                });
            }

            // Cancelling does nothing; the inspection runs to completion.
            public void cancel() {
            }

            @Override
            public String toString() {
                // Display text of the command, the same resource string as the log title.
                return CoderResources.getString("wfa.inspectingHDLSource.label"); 
            }
        };

        // Run the command inside the buffered runner
        DeploymentProcess process = DeploymentEngine.createProcess(getApp().getModel().getConfiguration(), new Command[]{command});
        fContext.runWithLog(
                SOURCE_INSPECTION_LOG_KEY,
                CoderResources.getString("wfa.inspectingHDLSource.label"), 
                process,
                null,
                "",
                new Predicate<BufferedLogSource>() {
                    @Override
                    public boolean accept(BufferedLogSource source) {
                        return true;
                    }
                });
    }

    /**
     * Each property change submits updateInferenceTable to the filter. The filter's own runnable
     * writes the model into an HDLCoderDataAdapter built on the current configuration.
     */
    private PropertyChangeListener createHDLPropertyChangeListener() {
        RequestFilter filter = new RequestFilter(new Runnable() {
            @Override
            public void run() {
                fHdlModel.serialize(new HDLCoderDataAdapter(getApp().getModel().getConfiguration()));
            }
        });
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                filter.request(new Runnable() {
                    @Override
                    public void run() {
                        updateInferenceTable();
                    }
                });
            }
        };
    }
}
