package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectShadedPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.BatchJobResultsMinimizedPref;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Encloses the results view, and ensures that it reacts to the current file selection in the Project Hierarchy.
 */
class ResultsEnclosure implements ComponentBuilder {

    private final BatchJobResults fBatchJobResults;

    private final MinimizableEnclosure fEnclosure;

    private final JComponent fMessagePane;

    private final JTextComponent fResultsPane;
    private final JComponent fResultsScrollPane;

    private final JLabel fInfoLabel;

    private final JLabel fHeader;

    /**
     * Holds the file whose results are shown; null means the hierarchy selection is empty or has
     * more than one entry.
     */
    private final AtomicReference<File> fSelectedFile = new AtomicReference<File>();

    /**
     * updateMessage runs last because it reads the header, info label and results pane, which must
     * all be assigned by then.
     */
    private ResultsEnclosure(BatchJobResults batchJobResults, JComponent enclosed) {

        fBatchJobResults = batchJobResults;
        fMessagePane = createMessagePane();
        fInfoLabel = createInfoLabel();
        fResultsPane = createResultsPane();
        fResultsScrollPane = new MJScrollPane(fResultsPane);
        fResultsScrollPane.setBorder(null);
        fHeader = new CFTSplitPaneLabel();
        fHeader.setName("batchJob.resultsHeader");
        fEnclosure = new MinimizableEnclosure(enclosed, fMessagePane, fHeader, 0.7, new BatchJobResultsMinimizedPref());
        updateMessage();
    }

    /**
     * The selection listener is registered only after construction, so the hierarchy never calls
     * back into a half-built instance.
     */
    static ResultsEnclosure newInstance(BatchJobResults batchJobResults, ProjectHierarchyTreeView hierarchy, JComponent enclosed) {

        final ResultsEnclosure enclosure = new ResultsEnclosure(batchJobResults, enclosed);
        enclosure.registerSelectionListener(hierarchy);
        return enclosure;
    }

    @Override
    public JComponent getComponent() {
        return fEnclosure.getComponent();
    }

    private void setSelectedFile(File file) {
        fSelectedFile.set(file);
        updateMessage();
    }

    /**
     * The header is always updated. The body shows one of three states: nothing selected, the
     * selected file's returned output, or a note that the file has no recorded result.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void updateMessage() {
        final File file = fSelectedFile.get();
        if (file == null) {
            fHeader.setText(BatchJobResources.getString("results.title.noSelection"));
            fInfoLabel.setText(BatchJobResources.getString("results.description.noSelection"));
            setMessageComponent(fInfoLabel);
        }
        else {
            fHeader.setText(BatchJobResources.getString("results.title", file.getName()));
            final BatchJobResults.Result result = fBatchJobResults.getResult(file);
            if (result != null) {
                // The results pane is refilled only when a result exists; otherwise it keeps its
                // old text but is swapped out of view.
                fResultsPane.setText(result.getReturnedOutput());
                setMessageComponent(fResultsScrollPane);
            }
            else {
                fInfoLabel.setText(BatchJobResources.getString("results.description.noResult"));
                setMessageComponent(fInfoLabel);
            }
        }
    }

    /**
     * Only one child is ever shown. Swing does not re-layout or repaint after removeAll and add,
     * so both calls are needed.
     */
    private void setMessageComponent(JComponent component) {
        fMessagePane.removeAll();
        fMessagePane.add(component, BorderLayout.CENTER);
        fMessagePane.revalidate();
        fMessagePane.repaint();
    }

    private static JComponent createMessagePane() {
        JComponent pane = new ProjectShadedPanel(new BorderLayout());
        pane.setBorder(new EmptyBorder(0, 2, 0, 0));
        return pane;
    }

    private static JLabel createInfoLabel() {
        JLabel label = new MJLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    private static HTMLMessagePane createResultsPane() {
        HTMLMessagePane pane = new HTMLMessagePane();
        pane.setName("batchJob.resultsPane");
        // Long output lines are left unwrapped inside the scroll pane.
        pane.setWrapping(false);
        return pane;
    }

    private void registerSelectionListener(ProjectHierarchyTreeView hierarchy) {
        hierarchy.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {

            @Override
            public void valueChanged(List<FileSystemEntry> selection) {
                // Exactly one selected entry shows its results. An empty or multiple selection
                // falls back to the no-selection state.
                if (selection.size() == 1) {
                    final FileSystemEntry selectedFile = selection.iterator().next();
                    setSelectedFile(selectedFile.getLocation().toFile());
                }
                else {
                    setSelectedFile(null);
                }
            }
        });
    }
}
