/*
 * Builds the batch job panel: an instruction label, a project file tree with filter and selection
 * controls, the control widget, and a bottom strip holding a switchable card plus the run button.
 * The card normally shows the file selection warning; a listener on the manager switches it to the
 * progress widget when a job starts and back when it finishes, posting each switch to the Swing
 * event thread. Several child widgets are created inside the layout helpers and kept in fields, so
 * dispose can release them and detach the listener from the manager.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanelBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.FileSelectionModel;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.FileSelectionWarningAffordance;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.ShowFileSelectionWidget;
import com.mathworks.util.ResolutionUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class BatchJobConfiguration implements DisposableComponent
{
    /**
     * Width of the spacer placed first in the tree control row, scaled for the screen resolution;
     * it is public so other panels can reuse the same inset.
     */
    public static final int TREE_CONTROL_SPACING = ResolutionUtils.scaleSize(29);
    private static final int SPACING = ResolutionUtils.scaleSize(10);
    /**
     * Card names: the listener shows cards by these keys, so they must match the names used when
     * the cards are added.
     */
    private static final String FILE_WARNING = "fileWarningWidget";
    private static final String PROGRESS = "progress";

    /**
     * Root component built once in the constructor and returned by getComponent.
     */
    private final JComponent fPanel;
    private final ProjectHierarchyTreeView fTreeView;
    private final TreeControlPanel fTreeControlPanel;
    private final BatchJobManager fManager;
    /**
     * These fields are set inside the layout helpers rather than directly in the constructor,
     * which is why they are not final; dispose expects all of them to be set.
     */
    private AbstractBatchJobManagerListener fCardListener;
    private RunBatchJobButton fRunButton;
    private ControlWidget fControlWidget;
    private final ProgressWidget fProgressWidget;

    /**
     * The order matters: fTreeView must be assigned before createFileSelectionGUI reads it, and
     * fTreeControlPanel and fProgressWidget must exist before createGUI lays them out.
     */
    public BatchJobConfiguration(ProjectManagementSet projectManagementSet,
                                 BatchJobManager manager,
                                 AbstractProjectFileSystem projectFileSystem,
                                 FileSelectionModel fileSelectionModel,
                                 final ProjectHierarchyTreeView treeView,
                                 ViewContext viewContext,
                                 Runnable cancel)
            throws ProjectException
    {
        fTreeView = treeView;
        fManager = manager;
        fTreeView.setName("batchJob.fileBrowser");

        fTreeControlPanel = createFileSelectionGUI(projectManagementSet, fileSelectionModel);
        FileSelectionWarningAffordance warningWidget = new FileSelectionWarningAffordance(projectFileSystem, fileSelectionModel);
        fProgressWidget = new ProgressWidget(manager, projectManagementSet.getProjectManager().getProjectRoot());

        fPanel = createGUI(ProjectUI.findProjectUI(projectManagementSet), manager, warningWidget, fProgressWidget, viewContext, cancel);
    }

    /**
     * Horizontally, the instruction panel, tree panel and control panel share one column with
     * SPACING on each side, while the run/cancel strip sits in a parallel group spanning the full
     * width without that padding. Vertically, everything stacks top to bottom with SPACING gaps
     * around the control panel.
     */
    private JComponent createGUI(ProjectUI projectUI,
                                 BatchJobManager manager,
                                 FileSelectionWarningAffordance warningWidget,
                                 ProgressWidget progressWidget,
                                 ViewContext viewContext,
                                 Runnable cancel)
    {
        fTreeControlPanel.setBorder(new SeparatorBorder());
        fTreeControlPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
        // Stored in a field so dispose can release it.
        fControlWidget = new ControlWidget(projectUI, manager, viewContext, cancel);
        JComponent controlPanel = fControlWidget.getComponent();
        JPanel instructionPanel = createInstructionPanel();
        JPanel runCancelPanel = createRunCancelPanel(manager, warningWidget, progressWidget, viewContext);
        // A one-pixel gray line on the top edge only separates the strip from the controls above.
        runCancelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

        JPanel root = new MJPanel();
        GroupLayout groupLayout = new GroupLayout(root);
        root.setLayout(groupLayout);

        groupLayout.setAutoCreateGaps(true);

        GroupLayout.ParallelGroup hParallel = groupLayout.createParallelGroup();

        GroupLayout.SequentialGroup hHorizontalGroup = groupLayout.createSequentialGroup();
        hHorizontalGroup.addGap(SPACING);
        hHorizontalGroup.addGroup(groupLayout.createParallelGroup()
                .addComponent(instructionPanel)
                .addComponent(fTreeControlPanel)
                .addComponent(controlPanel));
        hHorizontalGroup.addGap(SPACING);

        hParallel.addGroup(hHorizontalGroup);
        hParallel.addComponent(runCancelPanel);
        groupLayout.setHorizontalGroup(hParallel);

        GroupLayout.SequentialGroup vSequential = groupLayout.createSequentialGroup();
        vSequential.addComponent(instructionPanel);
        // Minimum 0, preferred size and maximum Integer.MAX_VALUE let the tree panel take all
        // extra height and shrink first when the window is short.
        vSequential.addComponent(fTreeControlPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE);
        vSequential.addGap(SPACING);
        vSequential.addComponent(controlPanel);
        vSequential.addGap(SPACING);
        vSequential.addComponent(runCancelPanel);
        groupLayout.setVerticalGroup(vSequential);

        return root;
    }

    /**
     * Cards and button are fixed at their preferred sizes, and the gap between them may grow up to
     * Integer.MAX_VALUE, so the button is pushed to the right edge as the panel widens. Container
     * gaps pad the strip on all sides.
     */
    private JPanel createRunCancelPanel(BatchJobManager manager,
                                        FileSelectionWarningAffordance warningWidget,
                                        ProgressWidget progressWidget,
                                        ViewContext viewContext)
    {
        JPanel cards = createCardPanel(manager, warningWidget, progressWidget);
        // Also kept in fRunButton so dispose can release it.
        fRunButton = RunBatchJobButton.newInstance(manager, viewContext);
        JComponent button = fRunButton.getComponent();

        JPanel root = new MJPanel();
        GroupLayout groupLayout = new GroupLayout(root);
        root.setLayout(groupLayout);

        groupLayout.setAutoCreateContainerGaps(true);

        GroupLayout.SequentialGroup horizontal = groupLayout.createSequentialGroup();
        horizontal.addComponent(cards, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        horizontal.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE);
        horizontal.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        groupLayout.setHorizontalGroup(horizontal);

        GroupLayout.ParallelGroup vertical = groupLayout.createParallelGroup();
        vertical.addComponent(cards, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vertical.addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        groupLayout.setVerticalGroup(vertical);

        return root;
    }

    /**
     * The warning card is added first, so CardLayout shows it until a job starts. The card panel
     * is captured by the listener, and the listener is kept in fCardListener so dispose can remove
     * it from the manager.
     */
    private JPanel createCardPanel(BatchJobManager manager, FileSelectionWarningAffordance warningWidget, ProgressWidget progressWidget) {

        final CardLayout cardLayout = new CardLayout();
        final JPanel cardPanel = new MJPanel(cardLayout);

        cardPanel.add(warningWidget.getComponent(), FILE_WARNING);
        cardPanel.add(progressWidget.getComponent(), PROGRESS);

        fCardListener = new AbstractBatchJobManagerListener()
        {

            // The switch is posted to the Swing event thread rather than done on the thread that
            // delivers the manager event.
            @Override public void starting(BatchJobDefinition definition) {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override public void run()
                    {
                        cardLayout.show(cardPanel, PROGRESS);
                    }
                });
            }

            // When a job finishes, the strip returns to the file selection warning.
            @Override public void finished() {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override public void run() {
                        cardLayout.show(cardPanel, FILE_WARNING);
                    }
                });
            }
        };
        // Stays registered on the manager until dispose removes it.
        manager.addListener(fCardListener);

        return cardPanel;
    }

    /**
     * A single localized label with a SPACING gap above it, so the text sits below the panel's top
     * edge.
     */
    private JPanel createInstructionPanel()
    {
        MJLabel label = new MJLabel(BatchJobResources.getString("interface.description"));
        JPanel root = new MJPanel();

        GroupLayout groupLayout = new GroupLayout(root);
        root.setLayout(groupLayout);

        // Auto gaps only apply between components, so a lone label gets none and the explicit gap
        // below provides the top margin.
        groupLayout.setAutoCreateGaps(true);
        GroupLayout.SequentialGroup hHorizontal = groupLayout.createSequentialGroup();
        hHorizontal.addComponent(label);
        groupLayout.setHorizontalGroup(hHorizontal);

        GroupLayout.SequentialGroup vSequential = groupLayout.createSequentialGroup();
        vSequential.addGap(SPACING);
        vSequential.addComponent(label);
        groupLayout.setVerticalGroup(vSequential);

        return root;
    }

    /**
     * The builder adds controls in call order: the spacer, the project filter control, the
     * show-selection widget, then the action control. The spacer is TREE_CONTROL_SPACING wide and
     * one scaled pixel high.
     */
    private TreeControlPanel createFileSelectionGUI(ProjectManagementSet projectManagementSet,
                                                    FileSelectionModel fileSelectionModel)
            throws ProjectException
    {
        MJPanel intermediatorComponent = new MJPanel();
        intermediatorComponent.setPreferredSize(new Dimension(TREE_CONTROL_SPACING, ResolutionUtils.scaleSize(1)));

        // The widget uses the tree's search filter container together with the selection model.
        ShowFileSelectionWidget showFileSelectionPanel = new ShowFileSelectionWidget(fTreeView.getSearchFilterContainer(), fileSelectionModel);

        TreeControlPanel treeControlPanel = new TreeControlPanelBuilder(fTreeView)
                .add(intermediatorComponent)
                .addFilterControl(projectManagementSet.getProjectManager())
                .add(showFileSelectionPanel.getComponent())
                .addActionControl()
                .create();
        treeControlPanel.setBorder(new SeparatorBorder());
        return treeControlPanel;
    }

    /**
     * Removing the card listener first stops manager events from switching cards on a panel being
     * torn down; the child widgets built during construction are then disposed.
     */
    @Override
    public void dispose()
    {
        fManager.removeListener(fCardListener);
        fRunButton.dispose();
        fControlWidget.dispose();
        fProgressWidget.dispose();
        fTreeControlPanel.dispose();
        fTreeView.dispose();
    }

    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }
}
