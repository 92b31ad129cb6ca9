/*
 * Provides the desktop client window for an HDL project: a menu bar and popup action menu built
 * from registered project actions, and a content pane that shows a screener bar above a sectioned
 * project tab ending in a workflow button panel. The constructor registers the actions and starts
 * in no-project mode. loadingFinished rebuilds the tab, screener bar and listeners for each newly
 * loaded project, while projectClosed and switchToNoProjectMode tear them down again. Listeners on
 * the entry-point and test-bench file sets keep the BUILD action and its description in step with
 * whether any entry points exist. A configuration listener maps the test-bench parameters to
 * skipped workflow steps.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mlwidgets.explorer.util.PrefUtils;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.DataTransferSupport;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.SectionPanel;
import com.mathworks.project.impl.SectionedProjectTab;
import com.mathworks.project.impl.desktop.BuildAction;
import com.mathworks.project.impl.desktop.HelpAction;
import com.mathworks.project.impl.desktop.NewProjectAction;
import com.mathworks.project.impl.desktop.OpenProjectAction;
import com.mathworks.project.impl.desktop.ProjectAction;
import com.mathworks.project.impl.desktop.ProjectSettingsAction;
import com.mathworks.project.impl.desktop.RenameProjectAction;
import com.mathworks.project.impl.desktop.ToolbarProjectClient;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetDefinition;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectTabDefinition;
import com.mathworks.project.impl.model.Workflow;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.LegacyProjectConversionUtils;
import com.mathworks.toolbox.coder.proj.settingsui.NewSettingsDialog;
import com.mathworks.toolbox.coder.proj.settingsui.ProjectSettingsDialog;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.screener.ProjectScreenerBar;
import com.mathworks.toolbox.coder.wfa.summary.ProjectToScriptAction;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTUnableToOpenException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * Holds per-project UI state (tab, screener bar, watched file sets, per-project drop support) that
 * loadingFinished replaces and projectClosed clears, while the content pane, menu bar and button
 * panel are created once and reused across projects.
 */
public class HDLCoderClient extends ToolbarProjectClient {
    public final static String NAME = "Deploy Tool";
    public final static String TITLE = BuiltInResources.getString("title");
    public static final String HDL_PRJ2SCRIPT = "Convert to script";

    /**
     * Key under which OpenAsUnifiedProjectAction is registered; customizeActionMenu looks the
     * action up by this key and gets null while it has not been added.
     */
    private static final String UNIFIED_PROJECT_ACTION_KEY = "OPEN_AS_UNIFIED_PROJECT";

    private final MJMenu fProjectMenu;
    private final MJMenuBar fMenuBar;
    private final MJPanel fContentPane;
    private final MJPanel fButtonPanel;

    /**
     * Shared by the entry-point and test-bench file sets; it re-posts each event to the event
     * dispatch thread before updateWorkflowAdvisorEnabledState touches Swing components.
     */
    private final PropertyChangeListener fFileSetListener;
    /**
     * Created by the field initializer, before the constructor body runs; loadingFinished attaches
     * it to each project's configuration and projectClosed removes it.
     */
    private final PropertyChangeListener fVerificationStateConfigListener = createVerificationStateConfigListener();
    /**
     * Installed once for drop-to-open on the whole client, unlike fDataTransferSupport, which is a
     * per-project instance handed to the sectioned tab and disposed whenever the tab is replaced.
     */
    private final DataTransferSupport fRootDataTransferSupport;
    private DataTransferSupport fDataTransferSupport;

    /**
     * Created by rebuildButtonPanel in the constructor, so it exists before any file-set event can
     * set its text.
     */
    private MJLabel fDescriptionLabel;

    /**
     * Kept so the shared listener can be detached from the old project's file sets when another
     * project loads or the project closes.
     */
    private FileSetInstance fEntryPoints;
    private FileSetInstance fTestBench;

    private ProjectScreenerBar fScreenerBar;

    /**
     * Null while no project is loaded, in which case getFileSetEditor returns null.
     */
    private SectionedProjectTab fPanel;

    public HDLCoderClient() {
        super(NAME, TITLE);

        fContentPane = new MJPanel(new BorderLayout(0, 0));

        fMenuBar = new MJMenuBar();
        fMenuBar.setName("deploytool.menubar");
        fProjectMenu = new MJMenu(BuiltInResources.getString("menu.project"));
        fProjectMenu.setName("menu.project");
        fMenuBar.add(fProjectMenu);

        addAction(new NewProjectAction(), false);
        addAction(new OpenProjectAction(), false);
        addAction(new RenameProjectAction(this), false);
        // The context resolves the window and configuration only when the action runs, reading
        // fPanel and the current project at that time; at construction neither exists yet.
        ProjectToScriptAction p2sAction = new ProjectToScriptAction(new ProjectToScriptAction.ActionContext() {
            @Override
            public Window getWindow() {
                return SwingUtilities.windowForComponent(fPanel.getComponent());
            }

            @Override
            public Configuration getConfiguration() {
                return getProject().getConfiguration();
            }

            @Override
            public String getKey() {
                return HDL_PRJ2SCRIPT;
            }

            @Override
            @NotNull
            public GenericArtifact getObjective() {
                return GenericArtifact.HDL;
            }
        });
        addAction(p2sAction, false);
        final BuildAction a = new BuildAction(this);
        // BUILD opens the workflow dialog for the project instead of running a build itself.
        a.setWorkflowInvoker(new ParameterRunnable<Project>() {
            public void run(Project project) {
                WorkflowDialog.invoke(project);
            }
        });

        // Lets ProjectGUI ask for the running process; the answer is null when no workflow dialog
        // instance exists.
        ProjectGUI.setCurrentProcessSource(new ReturnRunnable<DeploymentProcess>() {
            public DeploymentProcess run() {
                return WorkflowDialog.getInstance() == null ? null : WorkflowDialog.getInstance().getCurrentProcess();
            }
        });

        addAction(a, true);

        final HelpAction help = new HelpAction(this);
        addAction(help, false);

        // At this point fPanel and fScreenerBar are still null, so the overridden teardown has
        // nothing to dispose.
        switchToNoProjectMode();

        // With no project yet, the menu gets only the rename and build entries.
        updateProjectMenu();
        setMenuBar(fMenuBar);

        setContentPane(fContentPane);

        PrefUtils.manageBackgroundColor(this);

        fRootDataTransferSupport = new DataTransferSupport();
        fRootDataTransferSupport.installDropToOpenSupport(this);

        fButtonPanel = new MJPanel();
        // Built once here and appended to each new sectioned tab in loadingFinished.
        rebuildButtonPanel();

        fFileSetListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateWorkflowAdvisorEnabledState();
                    }
                });
            }
        };

        // The supported artifacts arrive through a callback; the unified-project action is added
        // on the event dispatch thread only when C is among them, and until then
        // customizeActionMenu leaves it out.
        GenericArtifact.getSupportedArtifacts(new ParameterRunnable<EnumSet<GenericArtifact>>() {
            @Override
            public void run(EnumSet<GenericArtifact> artifacts) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        if (artifacts.contains(GenericArtifact.C)) {
                            addAction(new OpenAsUnifiedProjectAction(), false);
                        }
                    }
                });
            }
        }, true);

    }

    /**
     * Throws DTUnableToOpenException when ProjectGUI cannot supply a client.
     */
    public static Component getInstance() throws DTUnableToOpenException {
        return ProjectGUI.getClientOrError().getComponent();
    }

    /**
     * Rebuilds the popup from scratch on each call, in groups: new, open and the optional unified
     * reopen; rename; build; help.
     */
    protected void customizeActionMenu(JPopupMenu menu) {
        menu.removeAll();
        addToActionMenu(menu, getAction("NEW"));
        addToActionMenu(menu, getAction("OPEN"));
        final ProjectAction action = getAction(UNIFIED_PROJECT_ACTION_KEY);
        if (action != null) {
            addToActionMenu(menu, action);
        }
        menu.addSeparator();
        addToActionMenu(menu, getAction("RENAME_PROJECT"));
        menu.addSeparator();
        addToActionMenu(menu, getAction("BUILD"));
        menu.addSeparator();
        addToActionMenu(menu, getAction("HELP"));
    }

    /**
     * Supplies the coder-specific settings action in place of the base one.
     */
    protected ProjectSettingsAction createProjectSettingsAction() {
        return new CoderProjectSettingsAction();
    }

    public DTLocation getDefaultLocation() {
        return DTLocation.create("EE");
    }

    /**
     * Swaps in the UI for a newly loaded project; the old tab and its drop support are disposed
     * first so they do not outlive the previous project.
     */
    @Override
    public void loadingFinished(Project project) {
        super.loadingFinished(project);

        CoderRegistry.getInstance().register(project);

        if (fPanel != null) {
            fPanel.dispose();
        }
        if (fDataTransferSupport != null) {
            fDataTransferSupport.dispose();
        }
        fDataTransferSupport = new DataTransferSupport();

        fContentPane.removeAll();

        // Only the target's first project tab definition is shown; get(0) throws
        // IndexOutOfBoundsException if the target declares none.
        fPanel = new SectionedProjectTab(fDataTransferSupport, project,
                project.getConfiguration().getTarget().getProjectTabs().get(0).getSections());
        fPanel.addSectionWithoutHeader(fButtonPanel);
        fPanel.getComponent().setBorder(new TopBorder());
        fButtonPanel.setBorder(new TopBorder());

        // One growing column; row 1 holds the screener bar and row 2 the tab, which takes any
        // extra height.
        fContentPane.setLayout(new FormLayout("fill:d:grow",
                "fill:d, fill:d:grow"));
        CellConstraints constraints = new CellConstraints();
        fContentPane.add(fPanel.getComponent(), constraints.xy(1, 2));

        setContentPane(fContentPane);
        fContentPane.revalidate();
        fContentPane.repaint();
        revalidate();
        repaint();

        updateProjectMenu();

        if (fScreenerBar != null) {
            fScreenerBar.dispose();
        }
        // The screener bar goes into row 1 after the layout is set, reusing the same constraints
        // object.
        fScreenerBar = new ProjectScreenerBar(project.getConfiguration());
        fContentPane.add(fScreenerBar.getComponent(), constraints.xy(1, 1));

        // Detach from the previous project's entry points before replacing them, so edits there no
        // longer toggle BUILD.
        if (fEntryPoints != null) {
            fEntryPoints.removePropertyChangeListener(fFileSetListener);
        }
        fEntryPoints = project.getConfiguration().getFileSet("fileset.entrypoints");
        // Runs once right away so BUILD reflects the new entry points before any change event
        // fires; it must follow the fEntryPoints assignment.
        updateWorkflowAdvisorEnabledState();
        fEntryPoints.addPropertyChangeListener(fFileSetListener);

        if (fTestBench != null) {
            fTestBench.removePropertyChangeListener(fFileSetListener);
        }
        // Changes to the test bench also trigger the update, though only the entry-point set
        // decides its outcome.
        fTestBench = Utilities.getTestFileSet(project.getConfiguration());
        fTestBench.addPropertyChangeListener(fFileSetListener);

        project.getConfiguration().addPropertyChangeListener(fVerificationStateConfigListener);

        // If the HDL checkout callback reports false, the project and the client are closed.
        GenericArtifact.HDL.checkout(new ParameterRunnable<Boolean>() {
            public void run(Boolean session) {
                if (!session) {
                    ProjectGUI.getInstance().closeProjectAndClient();
                }
            }
        }, true);

   }

    /**
     * Unregistering, closing dialogs and removing the verification listener all use getProject, so
     * they run before super.projectClosed; the UI teardown follows.
     */
    @Override
    public void projectClosed() {
        CoderRegistry.getInstance().unregister(getProject());

        WorkflowDialog.close();
        ProjectSettingsDialog.close();
        NewSettingsDialog.close(getProject());
        getProject().getConfiguration().removePropertyChangeListener(fVerificationStateConfigListener);
        super.projectClosed();
        fContentPane.removeAll();
        fContentPane.setLayout(new BorderLayout());

        if (fEntryPoints != null) {
            fEntryPoints.removePropertyChangeListener(fFileSetListener);
            fEntryPoints = null;
        }

        if (fTestBench != null) {
            fTestBench.removePropertyChangeListener(fFileSetListener);
            fTestBench = null;
        }

        if (fScreenerBar != null) {
            fScreenerBar.dispose();
            fScreenerBar = null;
        }

        if (fPanel != null) {
            fPanel.dispose();
            // The button panel is reused for the next project, so it is detached from the disposed
            // tab's container.
            fButtonPanel.getParent().remove(fButtonPanel);
            fPanel = null;
        }

        if (fDataTransferSupport != null) {
            fDataTransferSupport.dispose();
            fDataTransferSupport = null;
        }
    }

    public void start(DeploymentProcess process) {
    }

    /**
     * Clears only the tab and screener bar; file-set listeners and per-project drop support are
     * left to projectClosed.
     */
    @Override
    protected void switchToNoProjectMode() {
        super.switchToNoProjectMode();

        if (fPanel != null) {
            fPanel.dispose();
            fPanel = null;
        }

        if (fScreenerBar != null) {
            fScreenerBar.dispose();
            fScreenerBar = null;
        }

    }

    /**
     * Maps each of three test-bench parameters to one workflow step: a true new value un-skips the
     * step and false skips it, so setting GenerateCosimTestBench to false marks the cosim step
     * skipped.
     */
    private PropertyChangeListener createVerificationStateConfigListener() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                if (e.getPropertyName().equals("param.hdl.GenerateHDLTestBench")
                    || e.getPropertyName().equals("param.hdl.GenerateCosimTestBench")
                    || e.getPropertyName().equals("param.hdl.GenerateFILTestBench")) {
                    final Workflow workflow = getProject().getConfiguration().getTarget().getWorkflow();
                    final WorkflowStep step;
                    switch (e.getPropertyName()) {
                        case "param.hdl.GenerateHDLTestBench":
                            step = workflow.getStepByKey("category.workflow.hdltb");
                            break;
                        case "param.hdl.GenerateCosimTestBench":
                            step = workflow.getStepByKey("category.workflow.cosim");
                            break;
                        case "param.hdl.GenerateFILTestBench":
                            step = workflow.getStepByKey("category.workflow.FIL");
                            break;
                        // Not reached after the outer check, but needed so step is definitely
                        // assigned.
                        default:
                            return;
                    }
                    // The new value is cast to Boolean and unboxed, so a null value would throw
                    // NullPointerException here.
                    getProject().getConfiguration().setWorkflowStepSkipped(step, !((Boolean)e.getNewValue()).booleanValue());
                }
            }
        };
    }

    /**
     * Rebuilds the Project menu from scratch: rename always; settings only when a project is
     * loaded, its target has non-workflow parameter sets and the action exists; build always;
     * package only when the target defines a package script.
     */
    private void updateProjectMenu() {
        final Project project = getProject();

        fProjectMenu.removeAll();

        fProjectMenu.add(getAction("RENAME_PROJECT")).setName("menuitem.rename.project");
        if (project != null
            && !project.getConfiguration().getTarget().getNonWorkflowParamSets().isEmpty()) {
            ProjectAction action = getAction("SETTINGS");
            if (action != null) {
                fProjectMenu.addSeparator();
                fProjectMenu.add(action).setName("menuitem.settings");
            }
        }

        fProjectMenu.addSeparator();
        fProjectMenu.add(getAction("BUILD")).setName("menuitem.build");
        if (project != null && project.getConfiguration().getTarget().getPackageScript() != null) {
            fProjectMenu.add(getAction("PACKAGE")).setName("menuitem.package");
        }

        setMenuBar(fMenuBar);
    }

    /**
     * Collects one editor per file-set definition of the target, in the target's order, from the
     * current tab; it needs a loaded project and a non-null fPanel.
     */
    public List<FileSetEditor> getFileSetEditors() {
        final List<FileSetEditor> editors = new ArrayList<FileSetEditor>();
        for (FileSetDefinition fileSet : (List<FileSetDefinition>) (List) getProject().getConfiguration().getTarget()
                .getFileSets()) {
            editors.add(fPanel.getFileSetEditor(fileSet.getKey()));
        }
        return editors;
    }

    @Override
    public FileSetEditor getFileSetEditor(String fileSetId) {
        return (fPanel == null) ? null : fPanel.getFileSetEditor(fileSetId);
    }

    /**
     * Columns are an 8px margin, the content, a growing filler and a 3dlu margin; rows alternate
     * 3dlu gaps with the description, which spans two columns, and the button.
     */
    private void rebuildButtonPanel() {
        fButtonPanel.removeAll();

        CellConstraints cc = new CellConstraints();
        fButtonPanel.setLayout(new FormLayout(
                "8px, fill:d, fill:d:grow, 3dlu", // columns
                "3dlu, fill:d, 3dlu, fill:d")); // rows
        fButtonPanel.setBackground(SectionPanel.BACKGROUND);

        // The button runs the BUILD action but is labeled as the workflow link and starts with no
        // tooltip.
        MJButton button = new MJButton(getAction("BUILD"));
        button.setText(CoderResources.getString("link.WorkflowPanel"));
        button.setName("action.workflow");
        button.setToolTipText(null);

        fDescriptionLabel = Utilities.createDescriptionComponent("desc.workflow.default");

        fButtonPanel.add(fDescriptionLabel, cc.xyw(2, 2, 2));
        fButtonPanel.add(button, cc.xy(2, 4));

        fButtonPanel.revalidate();
        fButtonPanel.repaint();
    }

    /**
     * An empty entry-point set disables BUILD with an explanatory tip and the no-design
     * description; otherwise BUILD is enabled and the default text restored. fEntryPoints must
     * already be set, as it is on every call from loadingFinished and from the file-set listener.
     */
    private void updateWorkflowAdvisorEnabledState() {
        if (fEntryPoints.getFiles().isEmpty()) {
            getAction("BUILD").setTip(CoderResources.getString("hdl.workflow.noEntryPoint"));
            getAction("BUILD").setEnabled(false);
            fDescriptionLabel.setText(CoderResources.getString("desc.workflow.noDesign"));
        } else {
            // workflow is enabled
            getAction("BUILD").setTip(null);
            getAction("BUILD").setEnabled(true);
            fDescriptionLabel.setText(CoderResources.getString("desc.workflow.default"));
        }
    }

    /**
     * Returns true at the first message with ERROR severity; an empty list yields false.
     */
    private static boolean hasErrorMessage(List<ValidationMessage> messages) {
        for (ValidationMessage m : messages) {
            if (m.getSeverity() == Severity.ERROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mid-gray adapted to the current color scheme against the UI control color, computed once
     * when the class loads.
     */
    private static final Color BORDER_COLOR = ColorUtils.convertToCurrentColorScheme(
        new Color(128, 128, 128), UIManager.getColor("control"));

    /**
     * Draws a one-pixel line along the top edge and reserves one pixel of top inset for it; it is
     * not opaque, so the component's background shows elsewhere.
     */
    private static class TopBorder implements Border {
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.setColor(BORDER_COLOR);
            g.drawLine(x, y, x + width, y);
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(1, 0, 0, 0);
        }

        public boolean isBorderOpaque() {
            return false;
        }
    }

    /**
     * Reopens the current project's file as a unified C project, but only after the C checkout
     * callback reports true.
     */
    private class OpenAsUnifiedProjectAction extends ProjectAction {

        OpenAsUnifiedProjectAction() {
            super(UNIFIED_PROJECT_ACTION_KEY,
                  CoderResources.getString("wfa.hdl.reopenLabel"),
                  DocumentIcon.OPEN_PROJECT.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            GenericArtifact.C.checkout(new ParameterRunnable<Boolean>() {
                @Override
                public void run(Boolean session) {
                    if (session) {
                        LegacyProjectConversionUtils.reopenAsUnifiedProject(getProject().getFile(), GenericArtifact.C);
                    }
                }
            }, true);
        }
    }
}
