package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.desktop.ToolstripProjectClient;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * The deploy tool's client for one target: the toolstrip project window of a deployment project of that target.
 * One client a target key; the tools of the compiler ({@link ApplicationCompilerClient},
 * {@link LibraryCompilerClient}, {@link HadoopCompilerClient}) name their target and title.
 */
public class DeploytoolToolstripClient extends ToolstripProjectClient {

    private static final Map<String, Component> sInstances = new HashMap<String, Component>();

    private final String fTargetKey;
    private final ParamWidgetBinder fWidgetBinder = new ParamWidgetBinder();
    private boolean fInTestMode;

    public DeploytoolToolstripClient() {
        this(null);
    }

    protected DeploytoolToolstripClient(String targetKey) {
        super("deploytool", "");
        fTargetKey = targetKey;
        setTitle(getTitleBarString());
    }

    /** The client of the target with this key, made on the first call. */
    protected static synchronized Component getInstance(String targetKey) {
        Component client = sInstances.get(targetKey);
        if (client == null) {
            client = new DeploytoolToolstripClient(targetKey);
            sInstances.put(targetKey, client);
        }
        return client;
    }

    /** The window's title. */
    protected String getTitleBarString() {
        return getDefaultTarget();
    }

    /** The key of the target whose projects this client opens. */
    protected String getDefaultTarget() {
        return fTargetKey;
    }

    /** Binds the settings' widgets of the open project. */
    public ParamWidgetBinder getWidgetBinder() {
        return fWidgetBinder;
    }

    public boolean isInTestMode() {
        return fInTestMode;
    }

    public void toggleOffTestMode() {
        fInTestMode = false;
    }

    /** Whether the open project has not yet been written to its file. */
    public boolean isDirty() {
        Project project = getProject();
        return project != null && !project.getFile().exists();
    }

    /** Writes the open project to its file; false where there is none or it cannot be written. */
    public boolean saveOperation() {
        Project project = getProject();
        if (project == null) {
            return false;
        }
        try {
            ProjectManager.forceSave(project);
        } catch (IllegalStateException e) {
            return false;
        }
        return project.getFile().exists();
    }

    @Override
    protected void updateToolbar() {
        setTitle(getTitleBarString());
    }

    @Override
    protected void disableActionsRequiringOpenProject() {
    }

    @Override
    protected void enableActionsRequiringOpenProject() {
    }

    @Override
    public void start(DeploymentProcess process) {
        disableChangeActionsWhileRunning(process);
    }

    @Override
    public FileSetEditor getFileSetEditor(String key) {
        return null;
    }
}
