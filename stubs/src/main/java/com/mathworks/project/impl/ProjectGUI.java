package com.mathworks.project.impl;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ProjectGUI): called members only. */
public class ProjectGUI {
    /** A request to open a project file, with the target it was opened as, if any. */
    public static class OpenRequest {
        private final java.io.File fFile;
        private final Target fTargetHint;

        public OpenRequest(java.io.File file, Target targetHint) {
            fFile = file;
            fTargetHint = targetHint;
        }

        public java.io.File getFile() {
            return fFile;
        }

        public Target getTargetHint() {
            return fTargetHint;
        }
    }
    /** A handler that tells the user, in a dialog, that a project could not be saved. */
    public static SaveErrorHandler createPopupSaveErrorHandler() {
        return new SaveErrorHandler() {
            public void saveFailed(final Project project, final java.io.IOException exception) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        com.mathworks.mwswing.MJOptionPane.showMessageDialog(null, exception.getMessage(),
                                String.valueOf(project.getFile()), com.mathworks.mwswing.MJOptionPane.ERROR_MESSAGE);
                    }
                });
            }

            public void saveSuccessful(Project project) {
            }
        };
    }
    private volatile com.mathworks.project.impl.desktop.ProjectClient fCurrentClient;
    /** Closes the open project: its client goes back to no-project mode. */
    public void closeCurrentProject() {
        com.mathworks.project.impl.desktop.ProjectClient client = fCurrentClient;
        if (client != null && client.getProject() != null) { client.projectClosed(); }
    }
    public void closeProjectAndClient() { }
    /** Creates the project of the target in the file and opens it in a window of the target's client (its client
     * class, made as the framework makes it); answers the project. */
    @SuppressWarnings("unchecked")
    public <R> R createAndOpen(Object a0, Object a1) {
        Target target = (Target) a1;
        if (target == null || target.getClientClassName() == null) { throw new UnsupportedOperationException(HOST_WINDOW); }
        final Project project = ProjectManager.create(a0, target);
        final com.mathworks.project.impl.desktop.ProjectClient client;
        try {
            client = (com.mathworks.project.impl.desktop.ProjectClient) Class.forName(target.getClientClassName())
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fCurrentClient = client;
        client.loadingFinished(project);
        com.mathworks.mwswing.MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                com.mathworks.mwswing.MJFrame frame = new com.mathworks.mwswing.MJFrame(client.getTitle());
                frame.setName(client.getClientName());
                frame.getContentPane().add(client.getComponent());
                frame.setSize(1100, 700);
                frame.setVisible(true);
            }
        });
        return (R) project;
    }
    public <R> R createAndOpen(Object a0, Object a1, Object a2) { throw new UnsupportedOperationException(HOST_WINDOW); }
    /** The project window's client; the host's window is not here, so it cannot be opened. */
    public static com.mathworks.project.impl.desktop.ProjectClient getClientOrError()
            throws com.mathworks.widgets.desk.DTUnableToOpenException {
        throw new com.mathworks.widgets.desk.DTUnableToOpenException("The project window is the host's");
    }
    public com.mathworks.project.impl.desktop.ProjectClient getCurrentClient() { return fCurrentClient; }
    /** The project window's client, made first where asked; the window is the host's, so there is none here. */
    public com.mathworks.project.impl.desktop.ProjectClient getClient(boolean create) { return getCurrentClient(); }
    private volatile Object fCurrentProcess;
    /** The process that runs in the window, or null. */
    @SuppressWarnings("unchecked")
    public <R> R getCurrentProcess() { return (R) fCurrentProcess; }
    public Project getCurrentProject() { return fCurrentClient == null ? null : fCurrentClient.getProject(); }
    private static final ProjectGUI INSTANCE = new ProjectGUI();
    /** The project window's framework; it has no project open until one opens. */
    public static ProjectGUI getInstance() { return INSTANCE; }
    private static final String HOST_WINDOW = "The project window is the host's";
    public <R> R open(Object a0) { throw new UnsupportedOperationException(HOST_WINDOW); }
    /**
     * Opens a project file in the project window: the file's target key goes through the caller's converter to the
     * licensed target. The licence stand-in refuses every target, so the refusal is shown and nothing opens; the
     * project window itself is the host's.
     */
    @SuppressWarnings("unchecked")
    public <R> R open(Object a0, Object a1, Object a2, Object a3, Object a4) {
        Target target;
        try {
            Target named = ProjectManager.getTarget(a0);
            target = named == null ? null : ((com.mathworks.util.Converter<String, Target>) a1).convert(named.getKey());
        } catch (UnavailableTargetException e) {
            target = null;
        }
        if (target != null) {
            throw new UnsupportedOperationException(HOST_WINDOW);
        }
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                com.mathworks.mwswing.MJOptionPane.showMessageDialog(null, BuiltInResources.getString("error.noTargets"),
                        BuiltInResources.getString("error.noTargets.title"), com.mathworks.mwswing.MJOptionPane.ERROR_MESSAGE);
            }
        });
        return null;
    }
    public void setCurrentProcess(Object a0) { fCurrentProcess = a0; }
    public static void setCurrentProcessSource(Object a0) { }
}
