/*
 * Builds the upgrade report view: a file index on the left and, stacked on the right, a per-file
 * details pane above a check-details pane. A filter must be stored by initializeTo, setFilter or
 * show before refresh() runs, because the background task dereferences it; initializeTo also wires
 * the listeners that chain the panes, so selecting a file fills the details pane and requesting
 * details there fills the check-details pane. refresh() runs the filter's preparation off the
 * event thread and then hands the file list and results back to the event thread, which fills the
 * index and reveals the panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.AbstractReportFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.ReportFilter;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A report break down widget that displays the upgrade results per file,
 * along with detailed information for each check.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ReportBreakDownWidget implements ComponentBuilder, Disposable {

    private final UpgradeManager fUpgradeManager;

    private final JComponent fPane = new MJPanel();
    /**
     * Written on the event thread but read inside the ProjectExecutor task in refresh(); volatile
     * so that task sees the latest filter.
     */
    private volatile ReportFilter fFilter;

    private final ReportBreakDownIndexPane   fBreakDownIndex;
    private final ReportBreakDownDetailsPane fBreakDownDetails;
    private final CheckDetailsPane           fCheckDetailsPane;

    /**
     * Panes disposed, in insertion order, by dispose(); only the index and details panes are added
     * here.
     */
    private Collection<Disposable> fDisposables = new ArrayList<Disposable>();

    private final ProjectManagementSet fProjectSet;

    /**
     * Kept as a field so the file-selection listener can reset its divider after new details are
     * shown.
     */
    private final MJSplitPane fRightPane;

    public ReportBreakDownWidget(UpgradeManager upgradeManager, ProjectManagementSet projectSet) {
        fUpgradeManager = upgradeManager;
        fProjectSet = projectSet;

        fBreakDownIndex = new ReportBreakDownIndexPane();
        fDisposables.add(fBreakDownIndex);
        fBreakDownDetails = new ReportBreakDownDetailsPane();
        fDisposables.add(fBreakDownDetails);
        fCheckDetailsPane = new CheckDetailsPane();

        // Resize weight 0.8 gives the details pane 80% of any extra height; growing the split by
        // 100 px adds 80 px on top and 20 px below.
        fRightPane = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, fBreakDownDetails.getComponent(), fCheckDetailsPane.getComponent());
        fRightPane.setUI(new NullBorderSplitPaneUI());
        fRightPane.setContinuousLayout(true);
        fRightPane.setResizeWeight(0.8f);
        fRightPane.setProportionalResizeEnabled(true);
        fRightPane.setBorder(null);

        // Weight 0.2 gives the index a fifth of any extra width, so most growth goes to the
        // right-hand panes.
        final MJSplitPane pane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, fBreakDownIndex.getComponent(), fRightPane);
        pane.setUI(new NullBorderSplitPaneUI());
        pane.setContinuousLayout(true);
        pane.setResizeWeight(0.2f);
        pane.setProportionalResizeEnabled(true);
        pane.setBorder(null);

        final GroupLayout layout = new GroupLayout(fPane);
        fPane.setLayout(layout);
        fPane.setName("upgrade.widget.report.breakDown");

        layout.setAutoCreateGaps(true);

        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addComponent(pane)
        );

        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addComponent(pane)
        );

        // Starts hidden; it becomes visible only at the end of refresh(List, UpgradeResult).
        fPane.setVisible(false);

        setPreferredSize();
    }

    @Override
    public JComponent getComponent() {
        return fPane;
    }


    /**
     * The details pane gets two thirds and the check pane one third of the maximum height; the
     * division truncates first, so a height of 601 gives 400 and 200.
     */
    private void setPreferredSize() {
        fBreakDownIndex.getComponent().setPreferredSize(new Dimension(UpgradeWidgetUtils.REPORT_INDEX_WIDTH, UpgradeWidgetUtils.MAXIMUM_HEIGHT));
        fBreakDownDetails.getComponent().setPreferredSize(new Dimension(UpgradeWidgetUtils.REPORT_DETAILS_WIDTH, (UpgradeWidgetUtils.MAXIMUM_HEIGHT / 3) * 2));
        fCheckDetailsPane.getComponent().setPreferredSize(new Dimension(UpgradeWidgetUtils.REPORT_DETAILS_WIDTH, UpgradeWidgetUtils.MAXIMUM_HEIGHT / 3));
    }

    @Override
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }

    public ReportFilter getFilter() {
        return fFilter;
    }

    public void setFilter(ReportFilter filter) {
        fFilter = filter;
    }

    /**
     * Every call adds another pair of listeners to the panes, so repeated calls register them
     * again.
     */
    public void initializeTo(ReportFilter filter) {

        fFilter = filter;

        registerFileSelectionListener();
        registerDetailsRequestForListener();
    }

    /**
     * Refresh the list and corresponding text area to show the results specified by accepted Files of the given filter
     */
    public void show(ReportFilter filter) {
        setFilter(filter);
        refresh();
    }

    /**
     * Refresh the list and corresponding text area to show the results specified by the filter
     */
    public void refresh() {
        // Filtering and fetching results run on the ProjectExecutor; the Swing update is posted
        // back with invokeLater because this class is confined to the event thread.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The filter decides both which files appear and their order in the index.
                final List<File> files = fFilter.prepareForDisplay(fUpgradeManager);

                final UpgradeResult upgradeResult = fUpgradeManager.getResults();

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refresh(files, upgradeResult);
                    }
                });

            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void refresh(UpgradeResult upgradeResult) {
      // Synchronous variant for callers already on the event thread; the filter must be an
      // AbstractReportFilter or the cast throws, and the list follows the set's iteration order.
      final Set<File> files = ((AbstractReportFilter)fFilter).select(upgradeResult);
      final List<File> filesList = new ArrayList<File>(files);
      refresh(filesList, upgradeResult);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void refresh(List<File> files, UpgradeResult upgradeResult) {

        // An empty list clears the index and tells both detail panes there is nothing to display.
        final boolean filesExist = !files.isEmpty();

        fBreakDownIndex.refreshList(files, upgradeResult);
        fBreakDownDetails.setDisplayResults(filesExist);
        fCheckDetailsPane.setDisplayResults(filesExist);

        // show pane after contents have been loaded
        fPane.setVisible(true);
    }

    private void registerFileSelectionListener() {

        fBreakDownIndex.addListener(
                new ReportBreakDownIndexPane.Listener() {
                    @Override
                    public void selected(final File file, final UpgradeResult upgradeResult) {

                        // Deferred to the event thread so the details pane is updated after the
                        // current event completes.
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        fBreakDownDetails.displayDetailsFor(fProjectSet, file, upgradeResult);
                                        // Re-applies preferred sizes so the split divider adjusts
                                        // to the newly shown details.
                                        fRightPane.resetToPreferredSizes();
                                    }
                                }
                        );
                    }
                }
        );
    }

    private void registerDetailsRequestForListener() {

        fBreakDownDetails.addListener(
                new ReportBreakDownDetailsPane.Listener() {
                    @Override
                    public void detailsRequestedFor(UpgradeReportDetail upgradeReportDetail) {
                        // Runs directly on the calling thread, without invokeLater.
                        fCheckDetailsPane.displayDetailsFor(upgradeReportDetail);
                    }
                }
        );
    }

    // Split pane UI whose divider has no border
    private static class NullBorderSplitPaneUI extends BasicSplitPaneUI {
        /**
         * Both split panes use this UI, and each also calls setBorder(null), so neither the
         * divider nor the pane draws a border.
         */
        @Override
        public BasicSplitPaneDivider createDefaultDivider() {
            return new BasicSplitPaneDivider(this) {
                @Override
                public Border getBorder() {
                    return null;
                }
            };
        }
    }
}
