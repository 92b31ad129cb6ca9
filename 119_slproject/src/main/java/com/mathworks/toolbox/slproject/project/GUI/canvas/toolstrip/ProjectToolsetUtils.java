/*
 * Builds the Swing actions offered as entry points for creating a new project: a blank project, a
 * project from a folder, one action per available source control tool, and a Simulink template
 * entry when Simulink is available. The static initializer loads the shared icons and only then
 * builds the icon map, because the map stores the default source control icon. Each action either
 * opens a creation UI or delegates to another action, passing along the parent component taken
 * from a ComponentBuilder. The no-argument overload supplies a builder whose component is null.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitRepository;
import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.CreateProjectAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home.NewProjectFromFolder;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home.NewProjectFromSourceControl;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

final class ProjectToolsetUtils {
    private static final String PROJECT_RESOURCE_PATH = "/com/mathworks/toolbox/slproject/resources";
    private static final String MATLAB_RESOURCE_PATH = "/com/mathworks/common/icons/resources";
    private static final ImageIcon DEFAULT_SOURCE_CONTROL_ICON_24;
    private static final ImageIcon NEW_BLANK_PROJECT_ICON_24;
    private static final ImageIcon FOLDER_TO_PROJECT_24;
    /**
     * Keyed by repository class name and looked up with a tool's ID, so an entry is used only when
     * a tool's ID equals one of these class names.
     */
    private static final Map<String, Icon> iconsMap;

    // Maps source control repository class names to their toolstrip icons.
    private static Map<String, Icon> createIconsMap() {
        HashMap map = new HashMap();
        // Git tools get their own icon, loaded from the project resources folder.
        map.put(GitRepository.class.getName(), IconEnumerationUtils.getIcon("/com/mathworks/toolbox/slproject/resources", "from_git_24"));
        // Subversion is mapped to the same icon that unknown tools fall back to.
        map.put(ConnectingSVNKitRepository.class.getName(), DEFAULT_SOURCE_CONTROL_ICON_24);
        return map;
    }

    /**
     * Returns the actions in a fixed order: blank project, from folder, one per source control
     * tool in the order getAvailableTools gives them, and then the Simulink template entry. The
     * builder's component is read once and shared by every action that needs a parent.
     */
    static List<Action> getDynamicNewProjectEntryPoints(ComponentBuilder builder) {
        ArrayList actions = new ArrayList();
        JComponent component = builder.getComponent();
        actions.add(new ProjectToolsetUtils.NewBlankProjectAction(component));
        actions.add(new ProjectToolsetUtils.NewProjectFromFolderAction(component));
        // With no available tools the array is empty and no source control entries are added.
        NewProjectFromSourceControl.AvailableTool[] tools = NewProjectFromSourceControl.getAvailableTools().toArray(new NewProjectFromSourceControl.AvailableTool[0]);
        int count = tools.length;

        for(int index = 0; index < count; ++index) {
            NewProjectFromSourceControl.AvailableTool tool = tools[index];
            actions.add(new ProjectToolsetUtils.NewFromVcsAction(tool, component));
        }

        // The template action is appended only when Simulink is present, so the list holds three
        // or more actions depending on the installation.
        if (Matlab.isSimulinkAvailable()) {
            actions.add(new ProjectToolsetUtils.NewFromSimulinkTemplateAction());
        }

        return actions;
    }

    /**
     * Supplies a builder that returns null, so every action built here is given a null parent
     * component.
     */
    static List<Action> getDynamicNewProjectEntryPoints() {
        return getDynamicNewProjectEntryPoints(new ComponentBuilder() {
            public JComponent getComponent() {
                return null;
            }
        });
    }

    /**
     * Falls back to the default source control icon for any tool ID with no entry in the map.
     */
    private static Icon getToolIcon(@NotNull NewProjectFromSourceControl.AvailableTool tool) {
        Icon icon = iconsMap.get(tool.getToolId());
        return icon != null ? icon : DEFAULT_SOURCE_CONTROL_ICON_24;
    }

    static {
        // These assignments run before createIconsMap, so the map's Subversion entry gets the
        // loaded default icon and not null.
        DEFAULT_SOURCE_CONTROL_ICON_24 = IconEnumerationUtils.getIcon("/com/mathworks/toolbox/slproject/resources", "SourceControl_24");
        NEW_BLANK_PROJECT_ICON_24 = IconEnumerationUtils.getIcon("/com/mathworks/common/icons/resources", "new_simulink_project_ts_24.png");
        FOLDER_TO_PROJECT_24 = IconEnumerationUtils.getIcon("/com/mathworks/toolbox/slproject/resources", "folder_to_project_ts_24.png");
        iconsMap = createIconsMap();
    }

    /**
     * A new CreateProjectAction is built on each click, so no creation UI state carries over
     * between clicks.
     */
    private static final class NewBlankProjectAction extends MJAbstractAction {
        private final JComponent fParent;

        private NewBlankProjectAction(JComponent parent) {
            super(SlProjectResources.getString("project.new.blankProject"), ProjectToolsetUtils.NEW_BLANK_PROJECT_ICON_24);
            this.setComponentName("blank_project");
            this.setTip(SlProjectResources.getString("project.new.blankProject.description"));
            this.fParent = parent;
        }

        public void actionPerformed(ActionEvent event) {
            (new CreateProjectAction(this.fParent)).showCreationUI();
        }
    }

    /**
     * Builds a fresh NewProjectFromFolder on each click and forwards the original event to it.
     */
    private static final class NewProjectFromFolderAction extends MJAbstractAction {
        private final JComponent fParent;

        private NewProjectFromFolderAction(JComponent parent) {
            super(SlProjectResources.getString("project.new.fromFolder"), ProjectToolsetUtils.FOLDER_TO_PROJECT_24);
            this.setComponentName("from_folder");
            this.setTip(SlProjectResources.getString("project.new.fromFolder.description"));
            this.fParent = parent;
        }

        public void actionPerformed(ActionEvent event) {
            (new NewProjectFromFolder(this.fParent)).actionPerformed(event);
        }
    }

    /**
     * Unlike the blank and folder actions, this one builds its delegate once in the constructor
     * and reuses it for every click.
     */
    private static final class NewFromVcsAction extends MJAbstractAction {
        private final Action fromSourceControlAction;

        private NewFromVcsAction(@NotNull NewProjectFromSourceControl.AvailableTool tool, JComponent component) {
            // The label is the resource string with the tool's name filled in, and the icon is
            // looked up by the tool's ID.
            super(SlProjectResources.getString("Tool.new.project.fromVcs.Label", new Object[]{tool.getName()}), ProjectToolsetUtils.getToolIcon(tool));
            this.fromSourceControlAction = new NewProjectFromSourceControl(component, tool.getToolId());
            // The tool's display name also serves as the component name, so each tool's button
            // gets a distinct name.
            this.setComponentName(tool.getName());
        }

        public void actionPerformed(ActionEvent event) {
            this.fromSourceControlAction.actionPerformed(event);
        }
    }

    /**
     * Needs no parent component, because the template start page is opened by a MATLAB command and
     * not by a Swing dialog.
     */
    private static final class NewFromSimulinkTemplateAction extends MJAbstractAction {
        private NewFromSimulinkTemplateAction() {
            super(SlProjectResources.getString("Tool.new.project.fromSimulinkTemplate.Label"), IconEnumerationUtils.getIcon("/com/mathworks/toolbox/slproject/resources", "TemplateCreate_24"));
            this.setComponentName("fromSimulinkTemplate");
        }

        public void actionPerformed(ActionEvent event) {
            MatlabEvalRequest request = new MatlabEvalRequest("sltemplate.ui.StartPage.newSimulinkProjectView()");
            // The command is submitted to the MATLAB executor, and the result of submit is not
            // used.
            MvmContext.get().getExecutor().submit(request);
        }
    }
}
