package com.mathworks.project.impl.desktop;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Stand-in for the host's deployment project framework (ProjectClient): the panel a project window
 * shows for one kind of project, with its name and title, menu bar, content, actions by key and
 * the project it holds once loaded. Called members only.
 */
public abstract class ProjectClient extends MJPanel {
    private final String fName;
    private String fTitle;
    private String fShortTitle;
    private final Map<String, ProjectAction> fActions = new LinkedHashMap<String, ProjectAction>();
    private final MJPanel fContentHolder = new MJPanel(new BorderLayout());
    private MJMenuBar fMenuBar;
    private Component fInfoComponent;
    private Project fProject;

    public ProjectClient(String name, String title) {
        super(new BorderLayout());
        fName = name;
        fTitle = title;
        fShortTitle = title;
        add(fContentHolder, BorderLayout.CENTER);
    }

    public String getClientName() {
        return fName;
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    public String getShortTitle() {
        return fShortTitle;
    }

    public void setShortTitle(String shortTitle) {
        fShortTitle = shortTitle;
    }

    public Project getProject() {
        return fProject;
    }

    /** The project has loaded: the client holds it from now on. */
    public void loadingFinished(Project project) {
        fProject = project;
    }

    /** The project has closed: the client holds none. */
    public void projectClosed() {
        fProject = null;
        switchToNoProjectMode();
    }

    protected void switchToNoProjectMode() {
    }

    public void addAction(ProjectAction action, boolean enabledWithoutProject) {
        fActions.put(action.getKey(), action);
        action.setEnabled(enabledWithoutProject || fProject != null);
    }

    public ProjectAction getAction(String key) {
        return fActions.get(key);
    }

    public void addToActionMenu(JPopupMenu menu, Object action) {
        if (action instanceof javax.swing.Action) {
            JMenuItem item = menu.add((javax.swing.Action) action);
            item.setName(String.valueOf(((javax.swing.Action) action).getValue(javax.swing.Action.NAME)));
        }
    }

    public MJMenuBar getMenuBar() {
        return fMenuBar;
    }

    public void setMenuBar(MJMenuBar menuBar) {
        fMenuBar = menuBar;
    }

    public void setContentPane(JComponent content) {
        fContentHolder.removeAll();
        if (content != null) {
            fContentHolder.add(content, BorderLayout.CENTER);
        }
        fContentHolder.revalidate();
        fContentHolder.repaint();
    }

    /** A component shown above the content (a status or screener bar); null removes it. */
    public void setInfoComponent(Component info) {
        if (fInfoComponent != null) {
            remove(fInfoComponent);
        }
        fInfoComponent = info;
        if (info != null) {
            add(info, BorderLayout.NORTH);
        }
        revalidate();
        repaint();
    }

    /** The editor of a file set of the open project; none in this client. */
    public com.mathworks.project.impl.filesetui.FileSetEditor getFileSetEditor(String fileSetKey) {
        return null;
    }

    /** The client's component: the client itself. */
    public JComponent getComponent() {
        return this;
    }

    /** Keeps the project unchanged while the process runs; the clients that have change actions do it. */
    public void disableChangeActionsWhileRunning(com.mathworks.project.api.DeploymentProcess process) {
    }
}
