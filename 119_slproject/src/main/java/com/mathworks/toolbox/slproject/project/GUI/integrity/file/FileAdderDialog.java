/*
 * Builds the dialog in which the user picks unmanaged files and adds them to a project. Each
 * AddFileAction invocation creates a new ProjectFileAdder and dialog, starts a refresh of the
 * adder on the ProjectExecutor, then shows the dialog. The content panel and the OK button both
 * listen to that same adder, and OK is disabled while a refresh is running. OK submits addFiles to
 * the executor and hides the dialog, while Cancel calls cancel on the adder and hides it. dispose
 * also releases the content panel through a DisposableGroup.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity.file;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.cmlinkutils.collections.DisposableGroup;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFileAdder;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FileAdderDialog extends ProjectDialog {

    private final ProjectFileAdder fProjectFileAdder;
    /**
     * Holds the main panel so that dispose can stop its busy indicator and dispose its file
     * selector.
     */
    private final DisposableGroup fDisposable = new DisposableGroup();
    private final ViewContext fViewContext;

    /**
     * Both dimensions are 500 scaled by ResolutionUtils for the display resolution, so the window
     * keeps its apparent size on high-density screens.
     */
    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(500);
    private static final int WINDOW_HEIGHT = ResolutionUtils.scaleSize(500);

    /**
     * Builds the content panel and the button panel, and both register listeners on the model.
     * This happens before the caller starts the refresh, so neither misses refreshStarted or
     * refreshEnded.
     */
    private FileAdderDialog(ProjectFileAdder model, ViewContext viewContext) {
        super(SlProjectResources.getString("file.add.ui.title"), viewContext.getComponent());
        setName("FileAdderDialog");
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        fProjectFileAdder = model;
        fViewContext = viewContext;
        final DisposableComponent mainPanel = MainFileAdderPanel.newInstance(model, fViewContext);
        this.fDisposable.add(mainPanel);
        this.setLayout(new BorderLayout());
        this.add(mainPanel.getComponent(), BorderLayout.CENTER);
        this.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    public static Action newOpenAction(ProjectUI projectUI){
        return new AddFileAction(projectUI);
    }
    
    private JPanel createButtonPanel() {
        final OkCancelPanel okCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction());
        // The refresh is submitted to the ProjectExecutor, so these callbacks may run off the
        // event thread. Button state is therefore changed through invokeLater.
        this.fProjectFileAdder.add(new ProjectFileAdder.Listener() {

            public void refreshStarted() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        okCancelPanel.setOkEnabled(false);
                    }
                });
            }

            public void refreshEnded() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        okCancelPanel.setOkEnabled(true);
                    }
                });
            }
        });
        return ButtonLayouts.decoratePanelForBottomSection(okCancelPanel.getComponent());
    }

    /**
     * Runs addFiles asynchronously and does not wait for it to finish. A ProjectException is
     * reported through the view context after the dialog is already hidden.
     */
    private class OkAction implements Runnable {
        public void run() {
            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        fProjectFileAdder.addFiles();
                    } catch (ProjectException e) {
                        fViewContext.handle(e);
                    }
                }
            });
            // Hides the dialog right after submitting the work, so the user is not blocked while
            // files are added.
            setVisible(false);
        }
    }

    /**
     * Tells the adder to cancel, which matters if a refresh is still running, and then hides the
     * dialog without adding anything.
     */
    private class CancelAction implements Runnable {
        public void run() {
            fProjectFileAdder.cancel();
            setVisible(false);
        }
    }

    @Override
    public void dispose(){
        super.dispose();
        // Runs after the window is disposed, so that the panel's busy indicator is stopped and its
        // selector is released.
        this.fDisposable.dispose();
    }

    /**
     * The Swing action offered to the project UI. Its label, icon and tooltip come from resources,
     * and it also carries "Category" and "Priority" values under those keys.
     */
    private static class AddFileAction extends MJAbstractAction {
        private final ProjectUI fProjectUI;

        private AddFileAction(ProjectUI projectUI){
            super(SlProjectResources.getString("Tool.addProjectFiles.Label"),
                    SlProjectIcons.getIcon("icon.addFiles"));
            this.fProjectUI = projectUI;
            this.setTip(SlProjectResources.getString("Tool.addProjectFiles.Description"));
            this.putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectFiles.Label"));
            this.putValue("Priority", 2.0);
        }

        /**
         * Each invocation starts from fresh state: a new adder bound to the current ProjectManager
         * and a new dialog, with nothing shared with earlier openings.
         */
        public void actionPerformed(ActionEvent e){
            final ViewContext handler = fProjectUI.getHandler();
            ProjectManager projectManager = fProjectUI.getProjectControlSet().getProjectManager();
            final ProjectFileAdder projectFileAdder = new ProjectFileAdder(projectManager);
            final FileAdderDialog dialog = new FileAdderDialog(projectFileAdder, handler);
            // Submitted only after the dialog exists, so its listeners see the refresh begin and
            // end. A failure goes to the UI handler instead of propagating.
            ProjectExecutor.getInstance().execute(() -> {
                try {
                    projectFileAdder.refresh();
                } catch (ProjectException ex) {
                    handler.handle(ex);
                }
            });
            // Shows the dialog while the refresh runs in the background. The content shows busy
            // until refreshEnded arrives.
            dialog.setVisible(true);
        }
    }
}
