/*
 * Runs the XML comparison of project metadata files with a merge-aware report that allows merging
 * only while a project is available, and that turns off saving, side swapping and undo of merges.
 * The constructor stores the comparison data, creates a project provider, and builds a Swing UI
 * service set from an empty find set, the data's service set and the driver's UI executor.
 * buildDecorator wraps the superclass decoration in the merge-aware report. It passes the report a
 * copy of the comparison parameters that addMergeDisabledParameterIfNoProjectIsAvailable has
 * adjusted. The anonymous report subclass puts a swap-sides button and an undo-merge control into
 * the toolstrip, each backed by an action that cannot run.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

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
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ComparisonProjectProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ProjectProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;

@SuppressWarnings({"WeakerAccess", "Convert2Lambda"})
public class MetadataComparisonDriver extends XMLComparisonDriver
{
    // Kept so that buildDecorator can read the comparison parameters, and so that the UI service
    // set can be built from the same data.
    private final ComparisonData fComparisonData;
    private final ProjectProvider fProjectProvider;
    private final UIServiceSet fUIServiceSet;

    public MetadataComparisonDriver(XMLComparisonData data)
    {
        super(data);
        fComparisonData = data;
        fProjectProvider = new ComparisonProjectProvider();
        // Built once in the constructor and handed to the report that buildDecorator creates.
        fUIServiceSet = new SwingUIServiceSet(new EmptyFindAppSet(),
                                              ComparisonUtilities.getServiceSet(fComparisonData),
                                              this.getUIExecutor());
    }

    @Override
    protected XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> buildDecorator(ExecutorService executor)
    {
        // The first parameter set is a fresh copy, so disabling merging never changes the
        // parameters held by the comparison data; the second parameter set starts out empty.
        return new MergeAwareXMLComparisonReport(addMergeDisabledParameterIfNoProjectIsAvailable(fComparisonData.getComparisonParameters()),
                                                 new ComparisonParameterSetImpl(),
                                                 super.buildDecorator(executor),
                                                 new SaveActions.SaveActionsFactory()
                                                 {
                                                     // Every request gets DisabledSaveActions, whatever
                                                     // save retriever and export runnable are passed in,
                                                     // so the report offers no saving or exporting.
                                                     public SaveActions create(Retriever<File> save, Runnable export)
                                                     {
                                                         return new DisabledSaveActions();
                                                     }
                                                 },
                                                 fUIServiceSet)
        {
            // Built with the driver's event dispatcher and the shared comparisons executor, but
            // enableControls keeps it disabled.
            private final Action fSwitchSidesAction = new DefaultSwapSidesAction(MetadataComparisonDriver.this.getEventDispatcher(),
                                                                                 ComparisonsExecutor.getInstance());

            @Override
            public void enableControls()
            {
                super.enableControls();
                // Runs after the superclass call, so every time the controls are enabled this
                // action is switched off again. The swap button stays visible but cannot be used.
                fSwitchSidesAction.setEnabled(false);
            }

            @Override
            public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration initialConfiguration)
            {
                ToolstripConfiguration configuration = super.getToolstripConfiguration(initialConfiguration);
                // Adds the swap button under the "swap_sides" key to the refresh toolset of the
                // COMPARISON tab, in the configuration the superclass built.
                configuration.getTabConfiguration("COMPARISON")
                             .getTSToolSet("refresh_comparison_toolset")
                             .configureAndAdd("swap_sides", fSwitchSidesAction);
                // The undo-merge control is contributed wired to a DisabledAction, so it appears
                // in the toolstrip but does nothing.
                new UndoMergeXMLComparisonToolstripConfigurationContributor(new DisabledAction())
                        .contributeToConfiguration(configuration);
                return configuration;
            }
        };
    }

    private ComparisonParameterSet addMergeDisabledParameterIfNoProjectIsAvailable(ComparisonParameterSet comparisonParameterSet)
    {
        ComparisonParameterSet parameterSet = new ComparisonParameterSetImpl();
        parameterSet.addAll(comparisonParameterSet);
        // Merging is switched off only when the provider reports no project; with a project
        // present, the merge setting passed in is kept unchanged.
        if (fProjectProvider.getProject() == null)
        {
            parameterSet.setValue(ComparisonParameterAllowMerging.getInstance(), false);
        }
        return parameterSet;
    }
}
