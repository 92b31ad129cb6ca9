/*
 * Builds the comparison report for project metadata XML files on top of the generic XML comparison
 * driver. The constructor stores the comparison data, creates a project provider and a Swing UI
 * service set. buildDecorator then wraps the parent's decorator in a merge-aware report. That
 * report gets a copy of the parameters with merging turned off when no project is loaded, save
 * actions that are always disabled, and toolstrip swap-sides and undo/redo buttons that are kept
 * disabled. The project is looked up each time buildDecorator runs, not once in the constructor.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.decorator.impl.DefaultSwapSidesAction;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.actions.DisabledSaveActions;
import com.mathworks.comparisons.gui.actions.SaveActions;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyFindAppSet;
import com.mathworks.comparisons.gui.hierarchical.util.SwingUIServiceSet;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.report.DisabledAction;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ComparisonsExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.MergeAwareXMLComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.UndoMergeXMLComparisonToolstripConfigurationContributor;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonData;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.XMLComparisonDriver;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ComparisonProjectProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ProjectProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;

/**
 * This represents comparison driver for comparison of Metadata files (Info.xml)
 * 
 */
public class MetadataComparisonDriver extends XMLComparisonDriver
{
    private final ComparisonData fComparisonData;
    private final UIServiceSet fUIServiceSet;
    
    private final ProjectProvider fProjectProvider;
    
    public MetadataComparisonDriver(XMLComparisonData comparisonData)
    {
        super(comparisonData);
        this.fComparisonData = comparisonData;
        this.fProjectProvider = new ComparisonProjectProvider();
        // The service set is built with an empty find app set, services derived from the same
        // comparison data given to the parent, and the parent's UI executor.
        this.fUIServiceSet = new SwingUIServiceSet(new EmptyFindAppSet(), ComparisonUtilities.getServiceSet(fComparisonData), getUIExecutor());
    }
    
    @Override
    protected XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> buildDecorator(ExecutorService executor)
    {
        // The first argument is a fresh copy of the parameters, so the caller's set is not
        // changed. The second is a new empty set, and the base report is the parent's decorator
        // built with the same executor.
        return new MergeAwareXMLComparisonReport(addMergeDisabledParameterIfNoProjectIsAvailable(fComparisonData.getComparisonParameters()), new ComparisonParameterSetImpl(), super.buildDecorator(executor), new SaveActions.SaveActionsFactory()
            {
                @Override
                public SaveActions create(Retriever<File> outputFileRetriever, Runnable dataSavedNotification)
                {
                    // Every request gets disabled save actions, whatever output file retriever or
                    // notification is passed in.
                    return new DisabledSaveActions();
                }
            }, fUIServiceSet)
            
            {
                // add switch sides button to the toolset
                private final Action fSwitchSidesAction = new DefaultSwapSidesAction(MetadataComparisonDriver.this.getEventDispatcher(), ComparisonsExecutor.getInstance()); 
            
                // The swap action is disabled after super.enableControls, each time controls are
                // enabled, so it stays off even if the parent turns controls back on.
                @Override
                public void enableControls()
                {
                    super.enableControls();
                    
                    // keep the swap sides action disabled
                    fSwitchSidesAction.setEnabled(false);
                }
                
                @Override
                public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configurationToExtend)
                {
                    ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(configurationToExtend);
                    
                    // The swap button goes into the refresh toolset of the COMPARISON tab. Because
                    // enableControls keeps its action disabled, the button is shown but cannot be
                    // used.
                    toolstripConfiguration.getTabConfiguration("COMPARISON").getTSToolSet("refresh_comparison_toolset")
                            .configureAndAdd("swap_sides", fSwitchSidesAction);
                    
                    // add disabled undo/redo buttons to the toolstrip
                    UndoMergeXMLComparisonToolstripConfigurationContributor undoMergeContributor = new UndoMergeXMLComparisonToolstripConfigurationContributor(new DisabledAction());
                    // The contributor is given a DisabledAction, which backs the undo and redo
                    // buttons it adds.
                    undoMergeContributor.contributeToConfiguration(toolstripConfiguration);
                    
                    return toolstripConfiguration;
                }
            };
    }
    
    /**
     * Returns a new set holding every parameter of the input. When the provider reports no
     * project, the copy's allow-merging value is set to false; otherwise the copied value stays.
     * The input set is never written.
     */
    private ComparisonParameterSet addMergeDisabledParameterIfNoProjectIsAvailable(ComparisonParameterSet parameterSet)
    {
        ComparisonParameterSet outputParameterSet = new ComparisonParameterSetImpl();
        outputParameterSet.addAll(parameterSet);

        ProjectManager project = fProjectProvider.getProject();
        
        if (project == null)
        {
            outputParameterSet.setValue(ComparisonParameterAllowMerging.getInstance(), false);
        }

        return outputParameterSet;
    }
}
