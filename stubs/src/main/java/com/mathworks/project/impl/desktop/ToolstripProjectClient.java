package com.mathworks.project.impl.desktop;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;

/**
 * Stand-in for the host's deployment project framework (ToolstripProjectClient): a project client
 * whose commands sit on a toolstrip with a home tab. When a project has loaded, the client updates
 * its toolbar and enables the actions that need a project; when it closes, it disables them.
 * Called members only.
 */
public abstract class ToolstripProjectClient extends ProjectClient {
    private final DefaultToolstrip fToolstrip;
    private final DefaultToolstripTab fHomeTab;

    public ToolstripProjectClient(String name, String title) {
        super(name, title);
        fToolstrip = new DefaultToolstrip();
        fHomeTab = new DefaultToolstripTab("HOME", title);
        fToolstrip.getModel().add(fHomeTab);
    }

    public Toolstrip getToolstrip() {
        return fToolstrip;
    }

    public ToolstripTab getHomeTab() {
        return fHomeTab;
    }

    @Override
    public void loadingFinished(Project project) {
        super.loadingFinished(project);
        updateToolbar();
        enableActionsRequiringOpenProject();
    }

    @Override
    protected void switchToNoProjectMode() {
        disableActionsRequiringOpenProject();
    }

    protected abstract void updateToolbar();

    protected abstract void disableActionsRequiringOpenProject();

    protected abstract void enableActionsRequiringOpenProject();

    /** A process of the project starts. */
    public abstract void start(DeploymentProcess process);

    /** The editor of the file set with this key, or null. */
    public abstract FileSetEditor getFileSetEditor(String key);
}
