/*
 * Assembles a panel that stacks caller-built pieces vertically: an instruction panel, a file tree
 * that takes all spare space, and a bottom row with a busy indicator beside a button panel. The
 * constructor hooks two listeners onto the given FileManager. Warnings the FileManager broadcasts
 * pop up a WarningDialog over this panel, and its action start and stop events switch the busy
 * indicator on and off. Callers embed the panel returned by getComponent and call dispose when
 * done.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.WarningDialog;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManagementWarningContainer;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class FileManagementUI implements DisposableComponent {
    private final JPanel fRoot = new MJPanel();
    private final FileManagerInstructionPanel fInstructionPanel;
    private final FileManagerHierarchicalTreeView fTreeView;
    private final JComponent fButtonPanel;
    /**
     * Created and owned here, unlike the other widgets, which arrive through the constructor.
     */
    private final DisposableBusyAffordance fDisposableBusyAffordance = new DisposableBusyAffordance();
    private final FileManager fFileManager;

    public FileManagementUI(FileManager fileManager,
                            FileManagerInstructionPanel instructionPanel,
                            FileManagerHierarchicalTreeView treeView,
                            JComponent buttonPanel) {
        fFileManager = fileManager;
        fInstructionPanel = instructionPanel;
        fTreeView = treeView;
        fButtonPanel = buttonPanel;

        fRoot.setName("FileManagementUI");

        addListeners();
        layoutWidget();
    }

    @Override
    public void dispose() {
        // Only the busy indicator and the tree view are disposed here; the instruction panel and
        // the button panel get no dispose call from this class.
        fDisposableBusyAffordance.dispose();
        fTreeView.dispose();
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    private void addListeners() {
        fFileManager.addWarningListener(new WarningListener() {
            @Override
            public void broadcastWarning(FileManagementWarningContainer warningContainer) {
                // Each broadcast opens a fresh dialog parented to the root panel, so two warnings
                // give two dialogs.
                new WarningDialog(generateWarningMessage(warningContainer), fRoot).show();
            }
        });

        // The FileManager's start and stop events are forwarded one-to-one to the busy indicator.
        fFileManager.addActionListener(new FileManagerActionListener() {
            @Override
            public void start() {
                fDisposableBusyAffordance.start();
            }

            @Override
            public void stop() {
                fDisposableBusyAffordance.stop();
            }
        });
    }

    private static String generateWarningMessage(FileManagementWarningContainer warningContainer) {
        // Affected models go one per line: for models a and b with command C, the list becomes a,
        // a line separator, then b. C and that list fill the first and second arguments of the
        // shadowedFiles.warning resource.
        final String affectedFileList = StringUtils.join(warningContainer.getAffectedModels(), System.lineSeparator());
        return SlProjectResources.getString("shadowedFiles.warning", warningContainer.getCommand(), affectedFileList);
    }

    private void layoutWidget() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Horizontally, the tree and the button panel may shrink to zero or grow without bound,
        // while the instruction panel and the busy indicator keep their preferred widths. Extra
        // width therefore goes to the tree and to the buttons beside the indicator.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(fInstructionPanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fTreeView.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(fDisposableBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fButtonPanel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
        );

        // Vertically only the tree stretches; the instruction panel and the bottom row stay at
        // preferred height, so resizing the dialog changes just the tree's height.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(fInstructionPanel.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fTreeView.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(fDisposableBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))

        );
    }
}
