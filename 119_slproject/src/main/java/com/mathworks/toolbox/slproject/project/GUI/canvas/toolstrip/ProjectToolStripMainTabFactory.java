/*
 * Builds the main project toolstrip tab from two tool sets. One is a home-tab project tool set
 * loaded from the MATLAB installation; the other is a project tool set from a resource file. The
 * home-tab tool set is created, registered and initialized only when the desktop registry lacks
 * it. The project tool set's contents are registered once, but every produceTab call configures a
 * new MatlabToolSet with this factory's actions. Without a child, only the new and open tools are
 * wired. A ProjectUI child gets project-specific actions, while any other child gets a disabled
 * share tool. produceTab must run on the Swing event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.toolstrip.MatlabToolSet;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.CreateProjectAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.OpenProjectFileAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.PathAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ProjectDetailsAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ShareProjectAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.StartupShutdownToolAction;
import com.mathworks.toolbox.slproject.project.GUI.export.ExportProfileManagerExtension;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddNewReferenceAction;
import com.mathworks.toolbox.slproject.project.GUI.sharing.ShareManagerExtension;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionHiddenPreference;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionUtils;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;

public class ProjectToolStripMainTabFactory implements ProjectToolStripFactory
{
    public static final String TAB_NAME = "SimulinkProject"; // NON-NLS
    /**
     * May be null; each use below is guarded.
     */
    private final ProjectCanvasChild fChild;

    public ProjectToolStripMainTabFactory(ProjectCanvasChild aChild)
    {
        fChild = aChild;
    }

    private static TSToolSet getHomeTabProjectToolset(TSRegistry aRegistry) throws Exception
    {
        // The registry lookup means the tool set is built once and then reused by later tabs.
        TSToolSet result = aRegistry.getToolSet("project_hometab_toolset");
        if (result == null)
        {
           File toolSetFile = locateToolSet();
            // Try-with-resources closes the stream once the XML has been parsed, even if parsing
            // fails.
            try (InputStream toolSetDefinition = new FileInputStream(toolSetFile))
            {
                TSToolSetContents contents = new TSToolSetContents(SimpleDOMUtils.read(toolSetDefinition),
                        toolSetFile.getParentFile().getParent());
                result = new MatlabToolSet(contents);
                // Both the contents and the tool set are registered. Later calls therefore take
                // the lookup branch above and never reach ProjectToolsetInitializer.initialize
                // again, which keeps its list decorator from being added twice.
                aRegistry.addToolSetContents(contents);
           
                aRegistry.addToolSet(result);
                
                ProjectToolsetInitializer.initialize(result);
            }
        }
        return result;
    }

    private static File locateToolSet()
    {
        // Existence is not checked here. A missing file makes FileInputStream throw
        // FileNotFoundException, and produceTab wraps that in a CoreProjectException.
        return FileUtil.fullFile(new String[] {
            Matlab.matlabRoot(), 
            "toolbox", "matlab", "project", "java", "resources", "DesktopToolset.xml"}); // NON-NLS
    }
    
    private void configureNew(TSToolSet aToolSet)
    {
        // Without a child, CreateProjectAction receives a null component.
        aToolSet.configureAndAdd("new", new CreateProjectAction(fChild == null ? null : fChild.getComponent()));
        aToolSet.addListDecorator("new", new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList(PopupList aListToDecorate)
            {
                // The entry points are fetched inside the decorator, using fChild, rather than
                // when the decorator is registered.
                TSFactory.addToPopupList(aListToDecorate, ProjectToolsetUtils.getDynamicNewProjectEntryPoints(fChild));
            }
        });
    }

    private static TSToolSet.ListDecorator createShareListDecorator(final ProjectUI aProjectUI)
    {
        return new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList(PopupList aListToDecorate)
            {
                // Factories marked hidden by the preference are skipped. Each visible factory
                // creates a new extension every time the list is decorated.
                ShareExtensionHiddenPreference hiddenPreference = new ShareExtensionHiddenPreference();
                List<ShareExtension> shareExtensions = new LinkedList<ShareExtension>();

                for (InternalShareExtensionFactory shareExtensionFactory : ShareExtensionFinder.getFactories())
                {
                    if (!hiddenPreference.isHidden(shareExtensionFactory))
                    {
                        shareExtensions.add(shareExtensionFactory.create());
                    }
                }

                // Only the discovered extensions are sorted. The export-profile and share-manager
                // extensions are appended afterwards, so they stay last when they can share.
                ShareExtensionUtils.sort(shareExtensions);
                shareExtensions.add(new ExportProfileManagerExtension(aProjectUI));
                shareExtensions.add(new ShareManagerExtension());

                List<Action> actions = new LinkedList<>();
                for (ShareExtension shareExtension : shareExtensions)
                {
                    if (shareExtension.canShare(aProjectUI.getProjectControlSet()))
                    {
                        actions.add(new ShareProjectAction(aProjectUI, shareExtension));
                    }
                }

                TSFactory.addToPopupList(aListToDecorate, actions, ListStyle.LARGE_ICON_TEXT);

                // Assumes the popup's model is a DefaultListModel; the cast fails otherwise.
                DefaultListModel listModel = (DefaultListModel) aListToDecorate.getModel();
                // The item third from the end is flagged with HAS_SEPARATOR. With 5 items, index 2
                // gets the flag; with 2 or fewer items, none is flagged.
                if (listModel.size() > 2)
                    ((ListItem) listModel.get(listModel.size() - 3)).setAttribute(ListItem.HAS_SEPARATOR, true);
            }
        };
    }

    /**
     * Call from a Swing EDT only
     */
    @Override
    public ToolstripTab produceTab() throws ProjectException
    {
        // Fails before any registry access when called off the event thread.
        MJUtilities.assertIsEventThread();
        try
        {
            // Instantiate tab.
            TSTabConfiguration configuration = new TSTabConfiguration(
                    SimpleDOMUtils.read(SlProjectResources.class.getResource("ProjectTab.xml"))); // NON-NLS

            // Get Home and Project toolset.
            TSRegistry registry = MatlabDesktopServices.getDesktop().getToolstripRegistry();
            // The home-tab tool set comes first in the array passed to createTab.
            TSToolSet homeTabProjectToolSet = getHomeTabProjectToolset(registry);
            TSToolSet projectToolSet = getProjectToolset(registry);

            if (fChild != null)
            {
                // The child may alter both the layout and the project tool set before the tab is
                // created from them.
                fChild.modifyMainProjectTab(configuration, projectToolSet);
            }
            return TSFactory.createTab(configuration, true, new TSToolSet[] {homeTabProjectToolSet, projectToolSet});
        }
        catch (Exception e)
        {
            // Every exception, including a missing DesktopToolset.xml, leaves as a
            // CoreProjectException.
            throw new CoreProjectException(e);
        }

    }

    private TSToolSet getProjectToolset(final TSRegistry aRegistry) throws Exception
    {
        // The contents are registered once per registry. The MatlabToolSet wrapping them is new on
        // each call, so it carries actions for the current fChild.
        TSToolSetContents toolSetContents = aRegistry.getToolSetContents("project_toolset");
        if (toolSetContents == null)
        {
            toolSetContents = new TSToolSetContents(
                SimpleDOMUtils.read(SlProjectResources.class.getResource("ProjectToolSet.xml"))); //NON-NLS
            aRegistry.addToolSetContents(toolSetContents);
        }
        TSToolSet toolSet = new MatlabToolSet(toolSetContents);

        configure(toolSet);

        return toolSet;
    }

    private void configure(TSToolSet aToolSet)
    {
        configureNew(aToolSet);
        // One handler instance goes to all three open tools. When there is a child, it later
        // receives the child's component.
        DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();
        // The file and open tools will be available whether the window contains a project or not.
        aToolSet.configureAndAdd("open_slproj", new OpenProjectFileAction(exceptionHandler));
        aToolSet.configureAndAdd("open_project_file", new OpenProjectFileAction(exceptionHandler));
        // Adds the recent-projects list to the open_slproj tool, sharing the same handler.
        aToolSet.addListDecorator("open_slproj", new RecentProjectMenuTS(exceptionHandler));

        if (fChild != null)
        {
            exceptionHandler.setComponent(fChild.getComponent());
            // A ProjectUI gets the share list and the project actions; any other child gets a
            // disabled share tool. With no child, the share tool is neither configured nor
            // disabled.
            if (fChild instanceof ProjectUI)
            {
                ProjectUI projectUI = (ProjectUI) fChild;

                aToolSet.addListDecorator("share", createShareListDecorator(projectUI));
                aToolSet.configureAndAdd("startupShutdown", new StartupShutdownToolAction(projectUI));
                aToolSet.configureAndAdd("projectPath", new PathAction(projectUI));
                aToolSet.configureAndAdd("projectDetails", new ProjectDetailsAction(projectUI));
                aToolSet.configureAndAdd("projectReferences", new AddNewReferenceAction(projectUI));
            }
            else
            {
                aToolSet.addDecorator("share", new DisabledToolDecorator());
            }
        }
    }
}
