package com.mathworks.project.impl.desktop;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.MessageHandler;
import com.mathworks.project.impl.model.Project;

import java.awt.BorderLayout;
import javax.swing.JComponent;

/**
 * Stand-in for the host's deployment project framework (AbstractProjectClient): a project client with a toolbar
 * above its content. When a project has loaded, the client updates its title and toolbar and enables the actions
 * that need a project; when loading fails or the project closes, it goes back to no-project mode. Called members
 * only.
 */
public abstract class AbstractProjectClient extends ProjectClient {
    private final MJPanel fToolbarHolder = new MJPanel(new BorderLayout());
    private JComponent fToolbar;
    private final MessageHandler fMessageHandler = new UIMessageHandler(this);

    public AbstractProjectClient(String name, String title) {
        super(name, title);
        setInfoComponent(fToolbarHolder);
    }

    public MessageHandler getMessageHandler() {
        return fMessageHandler;
    }

    @Override
    public void loadingFinished(Project project) {
        super.loadingFinished(project);
        updateTitle();
        updateToolbar();
        enableActionsRequiringOpenProject();
    }

    /** The project could not be loaded. */
    public void loadingFailed() {
        switchToNoProjectMode();
    }

    /** The title names the open project's file. */
    protected void updateTitle() {
        Project project = getProject();
        setShortTitle(project == null || project.getFile() == null ? getClientName()
                : getClientName() + " - " + project.getFile().getName());
    }

    protected void setToolbarComponent(JComponent toolbar, boolean floatable) {
        fToolbar = toolbar;
        fToolbarHolder.removeAll();
        if (toolbar != null) {
            fToolbarHolder.add(toolbar, BorderLayout.CENTER);
        }
        fToolbarHolder.revalidate();
    }

    protected JComponent getToolbarComponent() {
        return fToolbar;
    }

    /** Starts the process of the project and shows its progress. */
    public abstract void start(com.mathworks.project.api.DeploymentProcess process);

    protected abstract void updateToolbar();

    protected abstract void disableActionsRequiringOpenProject();

    protected abstract void enableActionsRequiringOpenProject();
}
