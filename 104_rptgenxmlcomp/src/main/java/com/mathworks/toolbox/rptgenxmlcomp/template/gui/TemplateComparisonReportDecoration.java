/*
 * Adapts the generic XML comparison report for template comparisons. It takes the base toolstrip
 * and replaces the VIEW tab with a copy that has no filter section. It hides the root node of both
 * difference trees, so their top level shows the root's children. After the base actions are set
 * up, it registers the help action passed to the constructor.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template.gui;

import com.mathworks.comparisons.decorator.actionid.ActionIDHelp;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.report.toolstrip.SectionRemovingTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLCompReportDecorator;

import java.util.concurrent.ExecutorService;

import javax.swing.Action;

public class TemplateComparisonReportDecoration extends XMLCompReportDecorator {

    /**
     * Help action from the constructor. initializeActions binds it under the standard help action
     * ID.
     */
    private final Action fHelpAction;

    public TemplateComparisonReportDecoration(ExecutorService job, Logger comparisonLogger, Action helpAction) {
        super(job, comparisonLogger);
        fHelpAction = helpAction;
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(
            final ToolstripConfiguration configuration) {
        // Starts from the base configuration so that every tab and section the base class sets up
        // is kept, apart from the one section removed below.
        final ToolstripConfiguration superConfiguration = super.getToolstripConfiguration(configuration);

        // Replace the 'VIEW' tab with a copy that lacks the 'filter' section.
        final ToolstripTabConfiguration temp = superConfiguration.getTabConfiguration("VIEW");
        final ToolstripTabConfiguration filteredConfiguration = new SectionRemovingTabConfigurationFactory(temp, "filter").createConfiguration();
        // The new tab keeps the name "VIEW". Going by the comment above, adding it stands in for
        // the tab fetched from the base configuration, and that same configuration object is
        // returned.
        superConfiguration.addTab(filteredConfiguration);
        return superConfiguration;
    }

    @Override
    protected DeltaMJTree<TwoSourceDifference<LightweightNode>> createLeftTree() {
        final DeltaMJTree tree = super.createLeftTree();
        // With the root hidden, the left tree shows the template's entries as its top level
        // instead of one enclosing node.
        tree.setRootVisible(false);
        return tree;
    }

    @Override
    protected DeltaMJTree<TwoSourceDifference<LightweightNode>> createRightTree() {
        final DeltaMJTree tree = super.createRightTree();
        // Hidden for the same reason as in the left tree, so both panes line up level for level.
        tree.setRootVisible(false);
        return tree;
    }

    @Override
    protected void initializeActions() {
        // The base call comes first so the action manager has its default actions before the help
        // action is added under the help ID.
        super.initializeActions();
        // Register the help action
        getActionManager().addAction(ActionIDHelp.getInstance().getName(), fHelpAction);
    }
}
