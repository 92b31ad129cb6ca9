/*
 * Defines the docked desktop group that holds the project canvases, with a help context action,
 * and tracks the frame currently containing the group in a static reference shared by all
 * instances. registerIntoMATLABDesktop adds the group, docks it and attaches a listener whose
 * dock, open, undock and closed events refresh that frame reference on the EDT. A group close is
 * deferred while, on the project executor, each top-level project in the store is checked for
 * dirty files and removed if it may close. The result is then applied on the EDT, either by
 * vetoing or by hiding the singleton canvas controller and approving the close.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.multiclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.HelpAction;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileManagementDialog;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupListener;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Frame;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class MProjectGroup extends DTGroupBase
{
    private static final String GROUP_NAME = "SLProjectGroup";
    /**
     * Static, so every caller of getParentFrame sees the same frame; null until a group event has
     * been processed, and used as the parent for the help action, the dirty-file dialog and error
     * reports.
     */
    private static final AtomicReference<Frame> PARENT_FRAME_REF = new AtomicReference<Frame>(null);

    public static final String TITLE = SlProjectResources.getString("interface.project.title");

    public MProjectGroup()
    {
        setGroupName(GROUP_NAME);
        setIsGuest(true);
        setTitle(TITLE);

        // The frame is read once, at construction, so the help action gets null if no group event
        // has yet set it.
        HelpAction helpAction = new HelpAction(getParentFrame());
        ContextTargetingManager.setToolName(helpAction, "help");
        setContextActions(new Action[]{helpAction});
    }

    public void registerIntoMATLABDesktop()
    {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        desktop.addGroup(this);
        desktop.setGroupDocked(GROUP_NAME, true); // Ensure that the group remains docked
        // A fresh listener instance is created each time this is called.
        desktop.addGroupListener(GROUP_NAME, getDTGroupListener());
    }

    public static Frame getParentFrame()
    {
        return PARENT_FRAME_REF.get();
    }

    private DTGroupListener getDTGroupListener()
    {
        return new DTGroupAdapter() {

            // Volatile because it is set on the closing callback and reset in the EDT runnable; it
            // keeps a second closing event from starting another check while one runs.
            private volatile boolean fIsClosing = false;

            public void groupDocked(DTGroupEvent event) {
                updateParentFrameRef(event);
            }

            public void groupOpened(DTGroupEvent event) {
                updateParentFrameRef(event);
            }

            public void groupUndocked(DTGroupEvent event) {
                updateParentFrameRef(event);
            }

            public void groupClosed(DTGroupEvent event) {
                updateParentFrameRef(event);
            }

            private void updateParentFrameRef(final DTGroupEvent dtGroupEvent)
            {
                // The frame lookup by the event's group title is deferred to the EDT.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        Desktop desktop = MatlabDesktopServices.getDesktop();
                        PARENT_FRAME_REF.set(desktop.getFrameContainingGroup(dtGroupEvent.getGroupTitle()));
                    }
                });
            }

            public void groupClosing(final DTGroupEvent dtGroupEvent)
            {
                // Every closing event is deferred; only one that arrives while no check runs
                // starts the check.
                deferClose();

                if(!fIsClosing)
                {
                    fIsClosing = true;
                    ProjectExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final AtomicBoolean vetoClose = new AtomicBoolean(false);

                            try {
                                ProjectStore store = SingletonProjectStore.getInstance();
                                // Projects are removed as the loop goes, so a veto does not
                                // restore earlier ones: with A closable and B aborted in the
                                // dirty-file dialog, A is removed, B stays and the group close is
                                // vetoed.
                                for(LoadedProject child : store.getTopLevelProjects()) {
                                    ProjectControlSet cs = child.getProjectControlSet();
                                    if(canClose(cs)){
                                        store.removeTopLevelProject(child.getProjectRoot());
                                    }
                                    else{
                                        vetoClose.set(true);
                                    }
                                }
                            }
                            catch(ProjectException e){
                                // A ProjectException is shown against the parent frame, while
                                // other exceptions are only logged. Either way, the group close is
                                // vetoed.
                                ProjectExceptionHandler.handle(e, getParentFrame());
                                vetoClose.set(true);
                            }
                            catch(Exception e){
                                ProjectExceptionHandler.logException(e);
                                vetoClose.set(true);
                            }

                            // On approval the singleton controller is hidden before approveClose;
                            // fIsClosing is reset either way so a later close can be checked
                            // again.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if(vetoClose.get()) {
                                        vetoClose(dtGroupEvent.getData());
                                    } else {
                                        SingletonProjectCanvasController.getInstance().setVisible(false);
                                        approveClose(dtGroupEvent.getData());
                                    }
                                    fIsClosing = false;
                                }
                            });
                        }
                    });
                }
            }

            // True unless the dirty-file dialog reports that the close should abort; its
            // ProjectException is handled in groupClosing.
            private boolean canClose(ProjectControlSet controlSet) throws ProjectException
            {
                return !DirtyFileManagementDialog.shouldAbortProjectCloseDueToDirtyFiles(controlSet, getParentFrame());
            }
        };
    }
}
