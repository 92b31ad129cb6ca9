package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.desktop.FileAnalysisServiceClient;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.desktop.ToolstripProjectClient;
import com.mathworks.project.impl.desktop.UIMessageHandler;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilder;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilderFactory;
import com.mathworks.toolbox.compiler.plugin.DeploytoolFileAnalysisService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The deploy tool's client for one target: the toolstrip project window of a deployment project of that target.
 * One client a target key; the tools of the compiler ({@link ApplicationCompilerClient},
 * {@link LibraryCompilerClient}, {@link HadoopCompilerClient}) name their target and title.
 */
public class DeploytoolToolstripClient extends ToolstripProjectClient implements FileAnalysisServiceClient {

    private static final Map<String, Component> sInstances = new HashMap<String, Component>();

    private final String fTargetKey;
    private static Component sCurrent;

    private ParamWidgetBinder fWidgetBinder = new ParamWidgetBinder();
    private final UIMessageHandler fMessageHandler = new UIMessageHandler(this);
    private boolean fInTestMode;
    private FileAnalysisService fFileAnalysisService;
    private DeploytoolToolstripTab fProjectTab;
    private DeploytoolAuthoringPanel fAuthoringPanel;

    public DeploytoolToolstripClient() {
        this(null);
    }

    protected DeploytoolToolstripClient(String targetKey) {
        super("deploytool", "");
        fTargetKey = targetKey;
        setTitle(getTitleBarString());
        add(getToolstrip().getComponent(), BorderLayout.NORTH);
    }

    /** The client of the target with this key, made on the first call. */
    protected static synchronized Component getInstance(String targetKey) {
        Component client = sInstances.get(targetKey);
        if (client == null) {
            client = new DeploytoolToolstripClient(targetKey);
            sInstances.put(targetKey, client);
        }
        sCurrent = client;
        return client;
    }

    /** The client that was asked for last (null before any). */
    public static synchronized Component getInstance() {
        return sCurrent;
    }

    /** The window's title. */
    protected String getTitleBarString() {
        return getDefaultTarget();
    }

    /** The key of the target whose projects this client opens. */
    protected String getDefaultTarget() {
        return fTargetKey;
    }

    /** Binds the settings' widgets of the open project (a binder of its own for each project). */
    public ParamWidgetBinder getWidgetBinder() {
        return fWidgetBinder;
    }

    /** Shows the messages of the client's tools over its window. */
    public UIMessageHandler getMessageHandler() {
        return fMessageHandler;
    }

    /** The analysis of the open project's files for the files they need; null before a project is open. */
    @Override
    public FileAnalysisService getFileAnalysisService() {
        return fFileAnalysisService;
    }

    /** Stops the analysis of the project's files that is running. */
    public void cancel() {
        if (fFileAnalysisService != null) {
            fFileAnalysisService.cancel();
        }
    }

    /** The deployment tab of the client's toolstrip. */
    public synchronized DeploytoolToolstripTab getProjectTab() {
        if (fProjectTab == null) {
            fProjectTab = new DeploytoolToolstripTab(this);
        }
        return fProjectTab;
    }

    /** The settings dialog of the project tab. */
    public SettingsDialog getSettingsDialog() {
        return getProjectTab().getSettingsDialog();
    }

    /** Files a method of the library's class table under the class (no authoring panel yet: nothing to file). */
    public void addMethodToClassTable(File file, String className) {
        if (fAuthoringPanel != null) {
            fAuthoringPanel.addMethodToClassTable(file, className);
        }
    }

    public void removeMethodFromClassTable(List<File> files, String className) {
        if (fAuthoringPanel != null) {
            fAuthoringPanel.removeMethodFromClass(files, className);
        }
    }

    /**
     * The project's files are analysed from now on; the deployment tab and the authoring panel of the project's
     * target (its builder's sections and panel) are made on the event thread.
     */
    @Override
    public void loadingFinished(final Project project) {
        fFileAnalysisService = new DeploytoolFileAnalysisService(project.getConfiguration(), fMessageHandler);
        fWidgetBinder = new ParamWidgetBinder(project, true);
        super.loadingFinished(project);
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                showProject(project);
            }
        });
    }

    private void showProject(Project project) {
        Configuration configuration = project.getConfiguration();
        DeploytoolClientBuilder builder;
        try {
            builder = DeploytoolClientBuilderFactory.getClientBuilder(configuration.getTarget());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DeploytoolToolstripTab tab = getProjectTab();
        tab.setConfiguration(configuration);
        tab.initializeToolstrip(builder);
        getToolstrip().getModel().add(tab);
        getToolstrip().setCurrentTab(tab.getName());
        fAuthoringPanel = builder.createAuthoringPanel(this);
        fAuthoringPanel.setConfiguration(project);
        setContentPane((JComponent) fAuthoringPanel.getComponent());
        tab.updateActivatableSections();
    }

    public boolean isInTestMode() {
        return fInTestMode;
    }

    public void toggleOffTestMode() {
        fInTestMode = false;
    }

    /** Whether the open project has changes not yet written to its file, or has no file yet. */
    public boolean isDirty() {
        Project project = getProject();
        return project != null && (project.isDirty() || !project.getFile().exists());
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

    /** A packaging run starts: the project's settings stay as they are while it runs, and its window shows it. */
    @Override
    public void start(DeploymentProcess process) {
        disableChangeActionsWhileRunning(process);
        new PackageDialog(this, process).setVisible(true);
    }

    @Override
    public FileSetEditor getFileSetEditor(String key) {
        return null;
    }
}
