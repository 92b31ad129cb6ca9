/*
 * Wraps a three-source report's accept and save actions so that each first checks for unfinished
 * merges, and adds an accept-tools tab for them to the toolstrip. When a wrapped action fires, it
 * fetches fresh merge metrics and adds up the unresolved conflicts, unmergeables and unmergeable
 * conflicts. With a total of zero the original action runs at once; otherwise a yes/no dialog asks
 * for confirmation first. The save action is optional and may be null throughout. The enabled
 * state of both wrapped actions follows the shared actions-enabled flag.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.three;

import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.gui.report.toolstrip.AcceptToolsTabConfigurationFactory;
import com.mathworks.comparisons.gui.resources.ThreeWayResources;
import com.mathworks.comparisons.merge.MergeMetrics;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ReportCustomizationDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ThreeSourceSaveableReport extends ReportCustomizationDecorator<ThreeSourceTreeComparison> {

  private final AcceptActions fAcceptActions;
  private final XMLComparisonReportCustomization<ThreeSourceTreeComparison> fReportCustomization;
  private final Retriever<MergeMetrics> fMergeMetrics;
  private final ComparisonParameterSet fComparisonParameterSet;

  public ThreeSourceSaveableReport(final XMLComparisonReportCustomization<ThreeSourceTreeComparison> reportCustomization,
                                   final AcceptActions acceptActions,
                                   final ComparisonParameterSet comparisonParameterSet,
                                   final Retriever<MergeMetrics> mergeMetricsRetriever,
                                   final SettableChangeNotifier<Boolean> actionsEnabledNotifier) {
    super(reportCustomization, actionsEnabledNotifier);
    this.fReportCustomization = reportCustomization;
    this.fComparisonParameterSet = comparisonParameterSet;
    this.fMergeMetrics = mergeMetricsRetriever;

    // Wrapping calls wrapAction, whose actions use fReportCustomization and fMergeMetrics, so
    // those fields are assigned before this line.
    this.fAcceptActions = new CheckForUnFinishedMerges(acceptActions);

    // Enables or disables the wrapped actions rather than the originals; the null check covers
    // reports that supply no save action.
    actionsEnabledNotifier.addListener(new ChangeNotifier.ChangeListener() {
      public void changed() {
        final boolean enabled = actionsEnabledNotifier.get();
        fAcceptActions.getAcceptAction().setEnabled(enabled);
        final Action saveAction = fAcceptActions.getSaveAction();
        if (saveAction != null) {
          saveAction.setEnabled(enabled);
        }
      }
    });
  }

  /**
   * The dialog is parented on the decorated report's central component, looked up when the action
   * fires.
   */
  private Action wrapAction(final ActionListener action) {
    return new MJAbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (allowSaveDueToUnfinishedMerges(fReportCustomization.getCentralComponent())) {
          action.actionPerformed(e);
        }
      }
    };
  }

  /**
   * For example, 2 unresolved conflicts, 1 unresolved unmergeable and 0 unmergeable conflicts give
   * 3, so the dialog is shown with that count; with all three at 0 the method returns true without
   * asking.
   */
  private boolean allowSaveDueToUnfinishedMerges(final JComponent parent) {
    final MergeMetrics mergeMetrics = fMergeMetrics.get();
    final int unfinished = mergeMetrics.countUnResolvedConflicts() +
        mergeMetrics.countUnResolvedUnmergeables() + mergeMetrics.countUnResolvedUnMergeableConflicts();

    if (unfinished == 0) {
      return true;
    } else {
      final int userSelection =
          MJOptionPane.showConfirmDialog(parent,
              ThreeWayResources.getString("save.unresolvedchanges", unfinished), //$NON-NLS-1$
              ThreeWayResources.getString("save.confirmdialogtitle"), //$NON-NLS-1$
              JOptionPane.YES_NO_OPTION);

      // Only an explicit Yes allows the action; No or closing the dialog returns false, and the
      // wrapped action is skipped.
      return (userSelection == JOptionPane.YES_OPTION);
    }
  }

  /**
   * The accept-tools tab is appended after the decorated customization's tabs, placed relative to
   * the "MERGE" tab and built from the wrapped actions, so toolstrip clicks go through the
   * unresolved-merge check.
   */
  public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration trc) {
    super.getToolstripConfiguration(trc).addTab(
        new AcceptToolsTabConfigurationFactory(
            trc.getTabConfiguration("MERGE"),
            fAcceptActions,
            fComparisonParameterSet).createConfiguration());
    return trc;
  }

  /**
   * Accept and save actions that pass through the unresolved-merge check. It is an inner class so
   * that it can call the outer wrapAction. A null save action from the wrapped set stays null
   * here.
   */
  private class CheckForUnFinishedMerges implements AcceptActions {

    private final Action fSaveAction;
    private final Action fAcceptAction;

    private CheckForUnFinishedMerges(final AcceptActions acceptActions) {
      this.fAcceptAction = wrapAction(acceptActions.getAcceptAction());
      // The wrapped actions start enabled; after that, the actions-enabled listener in the outer
      // constructor sets their state.
      this.fAcceptAction.setEnabled(true);
      if (acceptActions.getSaveAction() != null) {
        this.fSaveAction = wrapAction(acceptActions.getSaveAction());
        this.fSaveAction.setEnabled(true);
      } else {
        this.fSaveAction = null;
      }
    }

    public Action getAcceptAction() {
      return fAcceptAction;
    }

    public Action getSaveAction() {
      return fSaveAction;
    }
  }
}
