/*
 * Adds Next and Previous navigation actions to a three-source report it decorates, and appends a
 * navigation tab for them to the toolstrip. Both actions pass their work to the
 * NextPreviousController. Their enabled states come from its hasNext and hasPrevious answers,
 * recomputed when the comparison changes, when the current location changes, or when the shared
 * actions-enabled flag changes. While that flag is false, comparison and location changes leave
 * the actions alone, and turning the flag off disables both actions outright.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.three;

import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting;
import com.mathworks.comparisons.gui.util.DeferredChangeNotifier;
import com.mathworks.comparisons.gui.util.PureDeferredChangeListener;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ReportCustomizationDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.nextprev.NextPreviousController;
import com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip.NavigateTabConfigurationFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ThreeSourceNavigableReport extends ReportCustomizationDecorator<ThreeSourceTreeComparison> {

  private final SettableChangeNotifier<LocationPath> fCurrentLocationNotifier;
  private final Action fNextAction;
  private final Action fPreviousAction;
  private final LinkScrollBarsSetting fLinkScrollBarsSetting;
  private final DeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> fComparisonNotifier;
  private final NextPreviousController fNextPreviousController;

  public ThreeSourceNavigableReport(final XMLComparisonReportCustomization<ThreeSourceTreeComparison> reportCustomization,
                                    final SettableChangeNotifier<LocationPath> currentLocationNotifier,
                                    final DeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> comparisonNotifier,
                                    final LinkScrollBarsSetting linkScrollBarsSetting,
                                    final SettableChangeNotifier<Boolean> actionsEnabledNotifier,
                                    final NextPreviousController nextPreviousController) {
      super(reportCustomization, actionsEnabledNotifier);

      this.fCurrentLocationNotifier = currentLocationNotifier;
      this.fComparisonNotifier = comparisonNotifier;
      // The anonymous actions read fNextPreviousController only when they fire, so creating them
      // before that field is assigned works as long as neither action runs before the constructor
      // returns.
      fNextAction = createNextAction();
      fPreviousAction = createPreviousAction();
      fLinkScrollBarsSetting = linkScrollBarsSetting;
      fNextPreviousController = nextPreviousController;

      // The recompute is guarded by the flag so that a data change arriving while actions are
      // globally disabled cannot re-enable Next or Previous.
      comparisonNotifier.addListener(PureDeferredChangeListener.from(new Runnable() {
          @Override
          public void run() {
              if (actionsEnabledNotifier.get()) setActionEnabledStates();
          }
      }));
      fCurrentLocationNotifier.addListener(new ChangeNotifier.ChangeListener() {
          @Override
          public void changed() {
              if (actionsEnabledNotifier.get()) setActionEnabledStates();
          }
      });
      // When the flag turns on, both actions are first set enabled and then narrowed by
      // setActionEnabledStates; for example, at the last difference Next ends disabled and
      // Previous stays enabled.
      actionsEnabledNotifier.addListener(new ChangeNotifier.ChangeListener() {
            @Override
            public void changed() {
                final boolean enabled = actionsEnabledNotifier.get();
                fNextAction.setEnabled(enabled);
                fPreviousAction.setEnabled(enabled);
                if (enabled) setActionEnabledStates();
            }
        });
    }

    private Action createNextAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fNextPreviousController.next();
            }
        };
    }

    private Action createPreviousAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fNextPreviousController.previous();
            }
        };
    }

    /**
     * Asks the controller for each action separately, so the two states can differ; at both ends
     * of a single-difference list both may be disabled.
     */
    private void setActionEnabledStates() {
      fNextAction.setEnabled(fNextPreviousController.hasNext());
      fPreviousAction.setEnabled(fNextPreviousController.hasPrevious());
    }

    /**
     * The decorated customization adds its tabs to trc first, and the navigation tab is appended
     * after them, placed relative to the existing "MERGE" tab configuration; the same trc instance
     * is returned.
     */
    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration trc) {
        super.getToolstripConfiguration(trc).addTab(
        new NavigateTabConfigurationFactory(
            trc.getTabConfiguration("MERGE"), fNextAction, fPreviousAction, fLinkScrollBarsSetting).createConfiguration());
        return trc;
    }
}
