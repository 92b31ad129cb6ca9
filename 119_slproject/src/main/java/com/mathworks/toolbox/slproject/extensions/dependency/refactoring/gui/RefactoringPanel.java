/*
 * Lays out the control tree for an engine task above a right-aligned row of refactor, ignore and
 * cancel buttons, and drives the task from those buttons. The refactor button first makes
 * read-only files of enabled refactorings writable and then runs the whole task. The ignore button
 * hides the window and runs only the root refactoring's action. Both run on ProjectExecutor, off
 * the event thread, and report a ProjectException against the panel. A task listener keeps the
 * refactor button's enabled state current, hides the buttons once the task starts, and on finish
 * shows a relabelled close button and raises the window.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine.NullEngineListener;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ReadOnlyProjectMetadataHandlingDialog;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.PreferenceReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A component for visualizing and running refactorings.
 */
public class RefactoringPanel implements ComponentBuilder, Disposable {
    /**
     * Minimum button width, scaled for resolution. Each button may grow to its preferred width but
     * never shrinks below this.
     */
    private static final int MINIMUM_BUTTON_SIZE = ResolutionUtils.scaleSize(75);
    
    private final JComponent fPanel;
    private final Engine.Task fTask;
    /**
     * Used both to reach the project set for read-only handling and to hide or raise the
     * containing window.
     */
    private final ControlBuilder.Interactor fInteractor;
    private final JButton fRefactorButton;
    private final JButton fIgnoreButton;
    private final JButton fCloseButton;
    
    /**
     * Construct a panel.
     * 
     * @param task       Engine task to execute and display.
     * @param interactor Interactor that gives access to the project and controls the containing window.
     */
    public RefactoringPanel(Engine.Task task, ControlBuilder.Interactor interactor) {
        fTask = task;
        fInteractor = interactor;
        
        Refactoring root = task.getRefactoring();
        // Control tree for the task's root refactoring, placed above the button row.
        JComponent graph = new RefactoringControlBuilder().build(task, root, interactor);
        
        fPanel = new MJPanel();
        fRefactorButton = createRefactorButton();
        fIgnoreButton = createIgnoreButton();
        fCloseButton = createCancelButton();
        
        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);        
        // The leading gap has an unbounded maximum, so it absorbs spare width and pushes the three
        // buttons to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(graph)
                .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(fRefactorButton, MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fIgnoreButton, MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fCloseButton, MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        // The tree may shrink to zero height or grow without limit. The button row keeps its
        // preferred height, with buttons centred vertically.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(graph, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fRefactorButton)
                        .addComponent(fIgnoreButton)
                        .addComponent(fCloseButton)));

        // Refactoring is offered only when the root is refactorable and at least one enabled
        // update exists. The listener in addListener later re-evaluates only the second condition.
        fRefactorButton.setEnabled(Utils.isRefactorable(root) && hasEnabled());
        // Ignore is shown only for a RootRefactoring with a non-null action, the same test
        // runRootRefactoring applies before running.
        fIgnoreButton.setVisible(getRootAction(root) != null);
        
        addListener();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public void dispose() {
    }
    
    /**
     * Return the engine task being run.
     * 
     * @return Task being run.
     */
    public Engine.Task getTask() {
        return fTask;
    }
    
    /**
     * Set the text for the refactor button.
     * 
     * @param value Text to display.
     */
    public void setRefactorText(String value) {
        fRefactorButton.setText(value);
    }
    
    /**
     * Set the text for the ignore button.
     * 
     * @param value Text to display.
     */
    public void setIgnoreText(String value) {
        fIgnoreButton.setText(value);
    }
    
    /**
     * Set the text for the cancel button.
     * 
     * @param value Text to display.
     */
    public void setCancelText(String value) {
        fCloseButton.setText(value);
    }

    public void requestFocus() {
        // Focus goes to the refactor button when it can be pressed; otherwise it goes to the
        // ignore button.
        if (fRefactorButton.isVisible() && fRefactorButton.isEnabled()) {
            fRefactorButton.requestFocusInWindow();
        }
        else {
            fIgnoreButton.requestFocusInWindow();
        }
    }
    
    private JButton createRefactorButton() {
        JButton button = new MJButton(DependencyResources.getString("refactor.refactor"));
        button.setName("refactor.refactor");
        button.addActionListener(e -> runCompleteRefactoring());
        return button;
    }
    
    private JButton createIgnoreButton() {
        JButton button = new MJButton(DependencyResources.getString("refactor.continue"));
        button.setName("refactor.continue");
        // Asks the containing window to hide before queuing the root action on the executor.
        button.addActionListener(e -> {
            fInteractor.setVisible(false);
            runRootRefactoring();
        });
        return button;
    }
    
    private JButton createCancelButton() {
        JButton button = new MJButton(DependencyResources.getString("refactor.cancel"));
        button.setName("refactor.cancel");
        button.addActionListener(e -> {
            // The task is cancelled first, then the window is asked to hide.
            fTask.cancel();
            fInteractor.setVisible(false);
        });
        
        return button;
    }
    
    private void runCompleteRefactoring() {
        ProjectExecutor.getInstance().execute(() -> {
            try {
                // Read-only files are handled before the run. If that step throws, the task is not
                // run and the exception is shown against the panel.
                handleReadOnlyFiles();
                fTask.run();
            } catch (ProjectException e) {
                ProjectExceptionHandler.handle(e, fPanel);
            }
        });
    }
    
    private void runRootRefactoring() {
        ProjectExecutor.getInstance().execute(() -> {
            try {
                RootRefactoring.Action action = getRootAction(fTask.getRefactoring());
                // When the root is not a RootRefactoring or has no action, nothing runs.
                if (action != null) {
                    action.run(false);
                }
            }
            catch (ProjectException e) {
                ProjectExceptionHandler.handle(e, fPanel);
            }
        });
    }
    
    private RootRefactoring.Action getRootAction(Refactoring root) {
        if (root instanceof RootRefactoring) {
            return ((RootRefactoring) root).getAction();
        }
        return null;
    }
    
    /**
     * Does nothing when no affected file is read-only. Otherwise it builds a read-only handling
     * dialog for the project, and PreferenceReadOnlyFileHandler makes the files writable through
     * it.
     */
    private void handleReadOnlyFiles() throws ProjectException {
        Collection<File> files = getReadOnlyFiles();
        if (!files.isEmpty()) {
            ProjectManagementSet set = fInteractor.getProjectManagementSet();
            ReadOnlyProjectMetadataHandlingDialog dialog = new ReadOnlyProjectMetadataHandlingDialog(set, DependencyResources.getString("refactor.readonly.description"), fPanel);
            new PreferenceReadOnlyFileHandler(set, dialog).makeWritable(files);
        }
    }
    
    /**
     * Gathers modified files from every enabled refactoring, descending into children of all
     * nodes, disabled ones included. The HashSet merges files touched by several refactorings
     * before Utils keeps only the read-only ones.
     */
    private Collection<File> getReadOnlyFiles() {
        Set<File> files = new HashSet<File>();
        Utils.traverse(fTask.getRefactoring(), root -> {
            if (fTask.isEnabled(root)) {
                files.addAll(root.getModifiedFiles());
            }
            return Utils.Operation.MoveTo.CHILD;
        });
        return Utils.getReadOnlyFiles(files);
    }
    
    /**
     * Looks for an enabled UPDATE refactoring. An enabled UPDATE ends the walk with true. A
     * disabled UPDATE or any INFORMATION node moves on to the next sibling rather than into its
     * children, so an update found only beneath an INFORMATION node does not count. Every other
     * type is descended into.
     */
    private boolean hasEnabled() {
        // An AtomicBoolean serves as a mutable holder the lambda can set.
        AtomicBoolean manual = new AtomicBoolean(false);
        Utils.traverse(fTask.getRefactoring(), refactoring -> {
            switch (refactoring.getType()) {
                case UPDATE:
                    if (fTask.isEnabled(refactoring)) {
                        manual.set(true);
                        return Utils.Operation.MoveTo.FINISH;
                    }
                    break;
                case INFORMATION:
                    break;
                default:
                    return Utils.Operation.MoveTo.CHILD;
            }
            return Utils.Operation.MoveTo.SIBLING;
        });
        return manual.get();
    }
    
    private void addListener() {
        fTask.add(new NullEngineListener() {
            @Override
            public void updated() {
                // Swing components are changed only on the event thread, so each listener posts
                // its work there.
                SwingUtilities.invokeLater(() -> fRefactorButton.setEnabled(hasEnabled()));                    
            };
            
            @Override
            public void started() {
                SwingUtilities.invokeLater(() -> {
                    // All buttons disappear while the task runs, so none can be pressed mid-run.
                    fRefactorButton.setVisible(false);
                    fIgnoreButton.setVisible(false);
                    fCloseButton.setVisible(false);
                });
            };
            
            @Override
            public void finished() {
                SwingUtilities.invokeLater(() -> {
                    // Only the cancel button returns, relabelled as close. Its action still
                    // cancels the task and hides the window.
                    fCloseButton.setText(DependencyResources.getString("refactor.close"));
                    fCloseButton.setVisible(true);
                    fCloseButton.requestFocusInWindow();
                    fInteractor.toFront();
                });
            }
        });
    }
}
