/*
 * Decorates an XML comparison report so that changes to the shared filter state re-filter the
 * comparison and refresh both trees. Nothing reacts to filter changes until setXMLComparison runs.
 * It hooks the comparison's filtering events to a progress task and a tree reload, records the
 * current filters as a baseline memento and starts listening for filter changes. Each change
 * queues work on the single-thread executor, which compares the filters with the baseline and
 * warns the report listeners. It then filters, or restores the baseline if the change was
 * rejected. dispose removes the filter listener.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.Restorable;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.XMLComparisonTreeModel;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.FilterXMLComparisonToolstripContributor;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class FilterableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {

    private final SetableChangeNotifier<XMLComparisonFilterState> fFilters;
    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;
    private final ComparisonServiceSet fComparisonServiceSet;

    /**
     * Filter state last applied or restored; each change is measured against it. These volatile
     * fields are written by setXMLComparison and read by the filtering task on the executor
     * thread.
     */
    private volatile Restorable.Memento fInitialFilterState;
    private volatile XMLComparison fComparison;
    private volatile ChangeNotifier.ChangeListener fFilterChangeListener;

    public FilterableXMLComparisonReport(XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> decoratedReport,
                                         ComparisonServiceSet comparisonServiceSet,
                                         SetableChangeNotifier<XMLComparisonFilterState> filters) {
        super(decoratedReport);
        fFilters = filters;
        fComparisonServiceSet = comparisonServiceSet;
        fToolstripConfigurationContributor = new FilterXMLComparisonToolstripContributor(filters, getActionsEnabledNotifier());
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(configuration);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfiguration);
        return toolstripConfiguration;
    }

    @Override
    public void setXMLComparison(XMLComparison comparison) {
        fComparison = comparison;
        fComparison.addListener(new XMLComparisonEventAdapter() {
            // Holds the task opened when filtering starts, so that the finish event can close it.
            private final AtomicReference<MutableProgressTask> fProgressTask = new AtomicReference<MutableProgressTask>();

            @Override
            public void filteringStarted() {
                fProgressTask.set(fComparisonServiceSet.getProgressController().startTask(createProgressTaskDefinition()));
            }

            @Override
            public void filteringFinished() {
                fProgressTask.get().close();
                // The tree models are swapped on the event thread after the task closes: each side
                // gets the comparison's current tree and reloads, so the displayed rows follow the
                // filtered trees.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        XMLComparisonTreeModel leftModel = (XMLComparisonTreeModel) getLeftTree().getModel();
                        XMLComparisonTreeModel rightModel = (XMLComparisonTreeModel) getRightTree().getModel();
                        leftModel.setTree(fComparison.getLeftTree());
                        rightModel.setTree(fComparison.getRightTree());
                        leftModel.reload();
                        rightModel.reload();
                    }
                });
            }
        });

        // The baseline is taken before the listener is added, so the first change is compared
        // against the filters in force when the comparison arrived.
        fInitialFilterState = fFilters.get().createMemento();
        fFilterChangeListener = new ChangeNotifier.ChangeListener() {
            @Override
            public void changed() {
                // Change events that leave no filter state are ignored.
                if (fFilters.get() != null) {
                    applyFilters();
                }
            }
        };
        fFilters.addListener(fFilterChangeListener);
        // The decorated report gets the comparison only after the filtering hooks are in place.
        super.setXMLComparison(comparison);
    }

    @Override
    public void dispose() {
        // The listener is null when setXMLComparison was never called, so there is nothing to
        // remove.
        if (fFilterChangeListener != null) {
            fFilters.removeListener(fFilterChangeListener);
        }
        super.dispose();
    }

    private static ProgressTaskDefinition createProgressTaskDefinition() {
        // Defines an indefinite, reported, foreground task titled with the localized filter title.
        return new DefinitionBuilder(LocalFormatter.format("progress.filtertitle"))
                .setReported(true).setIndefinite(true).setBackground(false).create();
    }

    private void handleFiltering() throws ComparisonException {
        // A change that toggles a filter and back, giving a memento equal to the baseline, warns
        // no listener and runs no filtering.
        if (!areFiltersSame()) {
            // Listeners are warned before the trees are rebuilt; afterwards the
            // destruction-rejected flag decides between restoring the filters and filtering.
            notifyOfImpendingDestruction();

            if (isDestructionRejected()) {
                // Rejected: the filters go back to the baseline and the flag is cleared, so the
                // next change is decided again.
                fFilters.get().restoreFromMemento(fInitialFilterState);
                setDestructionRejected(false);
            } else {
                fComparison.performFiltering(fFilters.get());
                // Accepted: once filtering finishes, the filters just applied become the new
                // baseline.
                fInitialFilterState = fFilters.get().createMemento();
            }
        }
    }

    private boolean areFiltersSame() {
        return fFilters.get().createMemento().equals(fInitialFilterState);
    }

    private void applyFilters() {
        // Filtering runs on the single-thread executor, so changes are handled one at a time in
        // arrival order, away from the thread that fired the change.
        getSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFiltering();
                } catch (ComparisonException e) {
                    // Failures go to the Swing exception handler instead of being lost inside the
                    // executor.
                    SwingExceptionHandler.handle(e);
                }
            }
        });
    }

    private void notifyOfImpendingDestruction() {
        for (ComparisonReportListener listener : getListeners()) {
            listener.commencingDestruction();
        }
    }
}
