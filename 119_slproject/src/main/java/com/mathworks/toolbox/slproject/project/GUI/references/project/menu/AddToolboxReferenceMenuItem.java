/*
 * Menu item that adds a toolbox reference. performAction lets the user pick a toolbox file on the
 * calling thread, then on the project executor computes its path relative to the project root and
 * adds a RelativeToolboxReference to the toolbox reference manager. File filters for the chooser
 * are loaded by reflection, and failures there are only logged. The item is offered only while
 * ToolboxReferencingUtils reports toolbox referencing as on, and it is enabled for any selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.menu;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ProjectReflectionUtil;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.RelativeToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferencingUtils;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class AddToolboxReferenceMenuItem implements HierarchicalNodeMenuItem<IdentifiableProjectReferenceManager, ProjectException>
{
    private static final String ID = "view.references.menu.add.toolbox";

    private final ViewContext fViewContext;

    private final ProjectManager fProject;


    public AddToolboxReferenceMenuItem(final ProjectManager project,
                                       final ViewContext handler)
    {
        fProject = project;
        fViewContext = handler;
    }

    public Class<IdentifiableProjectReferenceManager> getValueType() {
        return IdentifiableProjectReferenceManager.class;
    }

    /**
     * The chooser dialog opens inside performAction, so the item needs the Swing thread.
     */
    public boolean needsSwing() {
        return true;
    }

    @Override
    public String getName() {
        // Looks up the label on each call, rather than caching it in a constant like the other add
        // items.
        return SlProjectResources.getString(ID);
    }


    public String getID() {
        return ID;
    }

    @Override
    public void performAction(final Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        final File toolboxFile = selectToolBox();

        // User may have cancelled the selection.
        if (toolboxFile == null) return;

        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RelativeToolboxReference ref;
                final File projectRoot = fProject.getProjectRoot();
                try {
                    // The folder-reference factory is used only to get the stored relative path,
                    // which then seeds the toolbox reference with the same root.
                    final FolderReference location = new RelativeFolderReferenceFactory()
                            .createFor(toolboxFile, projectRoot);
                    final String storedPath = location.getStoredPath();
                    ref = new RelativeToolboxReference(storedPath, projectRoot);

                    fProject.getToolboxReferenceManager().addReferences(Collections.singleton(ref));
                } catch (ProjectException e) {
                    // Failures are reported to the view context because the worker thread has no
                    // caller to throw to.
                    fViewContext.handle(e);
                }
            }
        });
    }

    private File selectToolBox() {
        // Single selection of an existing file. The all-files filter is turned off, so the chooser
        // offers only the filters added below.
        final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileMustExist(true);
        try
        {
            // Set up the filter without introducing compile time dependency on toolbox management.
            final String mltbxFilterClassName = "com.mathworks.toolboxmanagement.desktop.MltbxFileExtensionFilter";
            // Loads the filter class by name and calls its getDialogFilters method, whose result
            // is cast to a List of filters.
            final Object uiFilter = ProjectReflectionUtil.createInstance(mltbxFilterClassName);
            final Method filtersMethod = uiFilter.getClass().getMethod("getDialogFilters");

            final List filters = (List) filtersMethod.invoke(uiFilter);

            fc.addChoosableFileFilters(filters);
        }
        catch (Exception e)
        {
            // Any reflection failure is logged and the dialog still opens, just without these
            // filters.
            ProjectExceptionHandler.logException(e);
        }

        fc.showOpenDialog(ProjectRootComponentFinder.locateParent(fViewContext.getComponent()));
        // A state of 0 is taken as a confirmed choice; any other state returns null, which
        // performAction treats as a cancel.
        return fc.getState() == 0 ? fc.getSelectedFile() : null;
    }

    public boolean canPerform(final Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    public boolean isApplicable(final Collection<HierarchicalNode<?, ProjectException>> nodes) {
        // Applicability follows the toolbox referencing switch, not the selected nodes.
        return ToolboxReferencingUtils.isOn();
    }

    @Override
    public Icon getIcon() {
        return ProjectReferenceUISupport.getToolboxIcon();
    }
}
