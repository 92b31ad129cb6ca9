/*
 * Hosts a RefactoringPanel in a frame that opens collapsed to a fixed width and the panel's
 * preferred height, centred on the project's root window. The panel and its nested builders reach
 * the frame only through StartableInteractor. That interactor ignores visibility, collapse and
 * bring-to-front requests until the constructor calls start(), so building the panel cannot resize
 * or show the frame before it has been packed and placed. Hiding the frame disposes it, and
 * closing it from the window cancels the engine task.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * A component for visualizing and running refactorings.
 */
public class RefactoringDialog extends MJFrame {
    /**
     * Scaled for screen resolution, and used both as the initial width and as the minimum width
     * whenever the frame is collapsed or expanded.
     */
    private static final int DEFAULT_WIDTH = ResolutionUtils.scaleSize(600);

    private final RefactoringPanel fPanel;
    /**
     * Size remembered at each collapse so a later expand can restore it. The constructor's own
     * setCollapsed(true) fills it first.
     */
    private final Dimension fPreviousSize = new Dimension();
    /**
     * Its project root window is used to centre the frame, both immediately and again in the
     * deferred placement.
     */
    private final Component fParent;

    /**
     * Construct a dialog.
     * 
     * @param title Title of the dialog.
     * @param task  Engine task to execute and display.
     * @param set   Project containing files to refactor.
     * @param owner Parent for determining where to place the dialog
     */
    public RefactoringDialog(String title, Engine.Task task, ProjectManagementSet set, Component owner) {
        super(title);
        this.fParent = owner;
        // Created before the panel so the panel's builders can be handed it. It stays inert until
        // start() at the end of the constructor.
        StartableInteractor interactor = new StartableInteractor(set);
        fPanel = new RefactoringPanel(task, interactor);

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(fPanel.getComponent(), BorderLayout.CENTER);

        // pack() lays out the content so getPreferredSize() reports the panel's needs. Only that
        // height is kept, and the width is forced to DEFAULT_WIDTH.
        pack();
        setSize(DEFAULT_WIDTH, getPreferredSize().height);
        // Records the packed size as the size to restore when details are first expanded.
        setCollapsed(true);

        setLocationRelativeTo(ProjectRootComponentFinder.locateParent(fParent));

        // Placement is repeated after events already queued on the event thread have run,
        // including the deferred resize posted by setCollapsed, so the final position matches the
        // settled size.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setLocationRelativeTo(ProjectRootComponentFinder.locateParent(fParent));
            }
        });
        setupWindowListener(task);

        setName("refactor.dialog");
        fPanel.requestFocus();
        // From here on, the interactor's window requests take effect.
        interactor.start();
    }

    @Override
    public void dispose() {
        fPanel.dispose();
        super.dispose();
    }

    @Override
    public void setVisible(boolean value) {
        // Showing also raises the frame. Hiding disposes it, which in turn disposes the panel.
        super.setVisible(value);
        if (value) {
            toFront();
        }
        else {
            dispose();
        }
    }

    /**
     * Return the engine task being run.
     * 
     * @return Task being run.
     */
    public Engine.Task getTask() {
        return fPanel.getTask();
    }

    /**
     * Set the text for the refactor button.
     * 
     * @param value Text to display.
     * @return Dialog object for easy reference building.
     */
    public RefactoringDialog setRefactorText(String value) {
        fPanel.setRefactorText(value);
        return this;
    }
    
    /**
     * Set the text for the ignore button.
     * 
     * @param value Text to display.
     * @return Dialog object for easy reference building.
     */
    public RefactoringDialog setIgnoreText(String value) {
        fPanel.setIgnoreText(value);
        return this;
    }
    
    /**
     * Set the text for the cancel button.
     * 
     * @param value Text to display.
     * @return Dialog object for easy reference building.
     */
    public RefactoringDialog setCancelText(String value) {
        fPanel.setCancelText(value);
        return this;
    }

    /**
     * Collapsing saves the current size and snaps to DEFAULT_WIDTH by preferred height. Expanding
     * instead picks each dimension through getDisplaySize. For example, with collapsed size
     * 600x200, remembered 600x200 and expanded target 600x450, larger is false, so the result is
     * max(600,600) by max(200,450), which is 600x450.
     */
    private void setCollapsed(boolean value) {
        Dimension size = getSize();
        Dimension target = new Dimension(DEFAULT_WIDTH, getPreferredSize().height);
        // The minimum is reset on every call, so the frame cannot be dragged smaller than the
        // current layout's preferred height.
        setMinimumSize(target);
        if (value) {
            fPreviousSize.setSize(size);
            setSize(target);

            validate();

            // Recomputes the target after already-queued events have run, then applies it again as
            // both minimum and size.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Dimension target = new Dimension(DEFAULT_WIDTH, getPreferredSize().height);
                    setMinimumSize(target);
                    setSize(target);
                }
            });
        }
        else {
            // True if the user has already made the frame bigger than the target in either
            // direction. In that case the current size wins over the remembered one.
            boolean larger = size.width > target.width || size.height > target.height;
            setSize(getDisplaySize(size.width, fPreviousSize.width, target.width, larger),
                    getDisplaySize(size.height, fPreviousSize.height, target.height, larger));
        }
    }

    /**
     * Chooses one dimension. If larger is true it keeps the current value, otherwise it restores
     * the remembered one, and the result is never below minimum. For example, with current 600,
     * previous 800 and minimum 600, larger false gives 800 and larger true gives 600.
     */
    private static int getDisplaySize(int current, int previous, int minimum, boolean larger) {
        if (larger) {
            return Math.max(current, minimum);
        }

        return Math.max(previous, minimum);
    }

    private void setupWindowListener(final Engine.Task task) {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // Closing from the window decoration cancels the task, just as the cancel button
                // does.
                task.cancel();
            }
        });
    }

    /**
     * Window-control bridge given to the panel. It forwards to the enclosing frame only once
     * started, and also exposes the project set and its root folder.
     */
    private class StartableInteractor implements ControlBuilder.Interactor {
        private final ProjectManagementSet iProject;
        /**
         * volatile so that the write made by start() is seen by whichever thread later calls these
         * methods.
         */
        private volatile boolean iStarted = false;

        private StartableInteractor(ProjectManagementSet set) {
            iProject = set;
        }

        void start() {
            iStarted = true;
        }

        @Override
        public File getProjectRoot() {
            return iProject.getProjectManager().getProjectRoot();
        }

        @Override
        public ProjectManagementSet getProjectManagementSet() {
            return iProject;
        }

        @Override
        public void setVisible(boolean value) {
            if (iStarted) {
                RefactoringDialog.this.setVisible(value);
            }
        }

        @Override
        public void setMinimized(boolean value) {
            if (iStarted) {
                setCollapsed(value);
            }
        }

        @Override
        public void toFront() {
            if (iStarted) {
                RefactoringDialog.this.toFront();
            }
        }
    }
}
