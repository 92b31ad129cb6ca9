/*
 * Assembles the shared panel for the project file-management dialogs. A subclass supplies a
 * FileManager, plus an instruction panel and a tree view built on it, and the constructor stacks
 * them above a row holding a busy indicator and a split-button panel. The manager drives the panel
 * through two listeners registered at construction. Its start and stop calls toggle the busy
 * indicator, and each warning it broadcasts opens a dialog listing the affected models.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.WarningDialog;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.AbstractSplitButtonPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.SplitButtonPanelFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManagementWarningContainer;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractFileManagementUI implements DisposableComponent
{
    /**
     * Created at field initialization, before the constructor body runs, so it already exists when
     * the button-panel factory receives it and when its name is set.
     */
    private final JPanel fRoot = new MJPanel();
    private final AbstractSplitButtonPanel fAbstractSplitButtonPanel;
    private final FileManagerInstructionPanel fFileManagerInstructionPanel;
    private final FileManagerHierarchicalTreeView fFileManagerHierarchicalTreeView;
    /**
     * Private, so within this class only the manager's start and stop callbacks toggle it and only
     * dispose releases it.
     */
    private final DisposableBusyAffordance fDisposableBusyAffordance;
    private final FileManager fFileManager;

    protected AbstractFileManagementUI(String name,
                                       FileManager fileManager,
                                       FileManagerInstructionPanel fileManagerInstructionPanel,
                                       FileManagerHierarchicalTreeView fileManagerHierarchicalTreeView,
                                       SplitButtonPanelFactory splitButtonPanelFactory)
    {
        fFileManager = fileManager;
        fFileManagerInstructionPanel = fileManagerInstructionPanel;
        fFileManagerHierarchicalTreeView = fileManagerHierarchicalTreeView;
        fAbstractSplitButtonPanel = splitButtonPanelFactory.create(fRoot);
        fDisposableBusyAffordance = new DisposableBusyAffordance();

        fRoot.setName(name);
        // Listeners and layout come last because both use the fields assigned above; layoutWidget
        // calls getComponent on all four parts and would fail on an unset field.
        addListeners();
        layoutWidget();
    }

    /**
     * Releases the busy indicator, instruction panel, file manager and tree view in that order;
     * subclasses call this before their own cleanup.
     */
    @Override
    public void dispose()
    {
        fDisposableBusyAffordance.dispose();
        fFileManagerInstructionPanel.dispose();
        fFileManager.dispose();
        fFileManagerHierarchicalTreeView.dispose();
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    private void addListeners()
    {
        // Each broadcast warning opens a WarningDialog parented on the root panel.
        fFileManager.addWarningListener(new WarningListener()
        {
            @Override
            public void broadcastWarning(FileManagementWarningContainer warningContainer)
            {
                new WarningDialog(generateWarningMessage(warningContainer), fRoot).show();
            }
        });

        // Start and stop map one to one onto the busy indicator, so it shows for as long as the
        // manager reports an action running.
        fFileManager.addActionListener(new FileManagerActionListener()
        {
            @Override
            public void start()
            {
                fDisposableBusyAffordance.start();
            }
            
            @Override
            public void stop()
            {
                fDisposableBusyAffordance.stop();
            }
        });
    }

    /**
     * Joins the model names with the platform line separator and puts one separator in front, so
     * the list starts on its own line; models a and b give newline, a, newline, b, and an empty
     * list gives only the leading separator.
     */
    private static String generateWarningMessage(FileManagementWarningContainer warningContainer)
    {
        String affectedModels = System.lineSeparator().concat(StringUtils.join(warningContainer.getAffectedModels(), System.lineSeparator()));
        return getWarningMessage(warningContainer.getCommand(), affectedModels);
    }

    /**
     * Fills the localized shadowedFiles.warning text with the command name and the prepared list,
     * in that order.
     */
    private static String getWarningMessage(String command, String modelList)
    {
        String warningMessage = SlProjectResources.getString("shadowedFiles.warning", command, modelList);
        return warningMessage;
    }

    private void layoutWidget()
    {
        // GroupLayout needs every component in both the horizontal and the vertical group, so all
        // four parts are added to each.
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        // Adds the preferred gaps between components and at the panel edges, so no explicit gaps
        // appear below.
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Horizontally, the instruction panel and the busy indicator keep their preferred widths,
        // while the tree view and the button panel may shrink to 0 or stretch to Short.MAX_VALUE.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(
                                fFileManagerInstructionPanel.getComponent(),
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(
                                fFileManagerHierarchicalTreeView.getComponent(),
                                0,
                                GroupLayout.PREFERRED_SIZE,
                                Short.MAX_VALUE)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addComponent(fDisposableBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(
                                                fAbstractSplitButtonPanel.getComponent(),
                                                0,
                                                GroupLayout.PREFERRED_SIZE,
                                                Short.MAX_VALUE)
                        )
        );

        // Vertically, only the tree view can resize, so it absorbs all extra height; the busy
        // indicator and the buttons share the bottom row at their preferred heights.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(
                                fFileManagerInstructionPanel.getComponent(),
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(
                                fFileManagerHierarchicalTreeView.getComponent(),
                                0,
                                GroupLayout.PREFERRED_SIZE,
                                Short.MAX_VALUE)
                        .addGroup(
                            layout.createParallelGroup()
                                    .addComponent(fDisposableBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(
                                            fAbstractSplitButtonPanel.getComponent(),
                                            GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                        )
        );
    }
}
