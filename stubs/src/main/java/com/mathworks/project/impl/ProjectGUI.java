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
    public void closeCurrentProject() { }
    public void closeProjectAndClient() { }
    /** The project window is the host's, so a project cannot be created in it and opened here. */
    public <R> R createAndOpen(Object a0, Object a1) { throw new UnsupportedOperationException(HOST_WINDOW); }
    public <R> R createAndOpen(Object a0, Object a1, Object a2) { throw new UnsupportedOperationException(HOST_WINDOW); }
    /** The project window's client; the host's window is not here, so it cannot be opened. */
    public static com.mathworks.project.impl.desktop.ProjectClient getClientOrError()
            throws com.mathworks.widgets.desk.DTUnableToOpenException {
        throw new com.mathworks.widgets.desk.DTUnableToOpenException("The project window is the host's");
    }
    public com.mathworks.project.impl.desktop.ProjectClient getCurrentClient() { return null; }
    /** The project window's client, made first where asked; the window is the host's, so there is none here. */
    public com.mathworks.project.impl.desktop.ProjectClient getClient(boolean create) { return getCurrentClient(); }
    public <R> R getCurrentProcess() { return null; }
    public Project getCurrentProject() { return null; }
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
    public void setCurrentProcess(Object a0) { }
    public static void setCurrentProcessSource(Object a0) { }
}
