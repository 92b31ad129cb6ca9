/*
 * Fills a tool strip tool set with project shortcut buttons, either for the main project or for a
 * read-only project reference, as chosen once by the flag given at construction. Callers chain
 * addManageSection, addReferencesSection and add, each of which returns the builder, and then take
 * the same tool set back from getToolSet. Every step writes straight into that shared tool set. A
 * main project tool strip also gets new and manage shortcut buttons and a drop-down per referenced
 * project, while a reference tool strip gets only its entry point buttons, bound to non-editable
 * actions.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ManageShortcutsAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.NewShortcutAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EditableEntryPointAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.references.ProjectReferencesEntryPointMenu;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectReferenceOpener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.util.icon.ShortcutIconProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Map;

/**
 * Builder to assist in creation of the project shortcuts tool strip tab
 */
public class ShortcutToolSetBuilder
{
    /**
     * Tool set that every method writes into in place; getToolSet hands back this same instance.
     */
    private final TSToolSet fToolSet;
    /**
     * True when building for a project reference; it suppresses the manage and references sections
     * and selects read-only entry point actions.
     */
    private final boolean fReferenceToolStrip;
    /**
     * Receives every ProjectException raised while building, or while a reference open button
     * runs.
     */
    private final ViewContext fViewContext;

    /**
     * Constructor
     * @param toolSet tool set to build
     * @param isReferenceProject true if this is for a non-editable project reference
     */
    public ShortcutToolSetBuilder(final TSToolSet toolSet,
                                  final boolean isReferenceProject,
                                  final ViewContext viewContext)
    {
        fViewContext = viewContext;
        fReferenceToolStrip = isReferenceProject;
        fToolSet = toolSet;
    }

    /**
     * Add buttons for new shortcut and managing shortcuts
     * @param ui ProjectUI
     * @param controlSet ProjectControlSet
     * @return this builder
     */
    public ShortcutToolSetBuilder addManageSection(final ProjectUI ui,
                                                    final ProjectControlSet controlSet)
    {
        // The shortcuts of a reference cannot be created or managed from its tool strip, so both
        // buttons are left out there.
        if ( !fReferenceToolStrip)
        {
            fToolSet.configureAndAdd("addShortcut", new NewShortcutAction(controlSet, fViewContext));
            fToolSet.configureAndAdd("manageGroups", new ManageShortcutsAction(ui));
        }

        return this;
    }

    /**
     * Add contents for any project references
     * @param projectReferenceToControlSet Map of project reference to control set
     * @return this builder
     */
    public ShortcutToolSetBuilder addReferencesSection(final Map<FolderReference,ProjectControlSet> projectReferenceToControlSet)
    {
        // Reference drop-downs are listed only on the main project's tool strip; a reference tool
        // strip lists none of its own references.
        if (fReferenceToolStrip == false)
        {
            for (final FolderReference projectRef : projectReferenceToControlSet.keySet())
            {
                // Each key is looked up again, and a key mapped to null is skipped, so an empty
                // map or all-null values add no tools.
                final ProjectControlSet referenceControlSet = projectReferenceToControlSet.get(projectRef);
                if (referenceControlSet == null)
                {
                    // no control set available for this project reference
                    continue;
                }
                insertMenuFor(projectRef, referenceControlSet);
            }
        }
        return this;
    }

    /**
     * Adds, for one project reference, a drop-down labelled with that project's name, an open
     * button tied to it and a list decorator built from the reference's control set. All three are
     * keyed by one id. A ProjectException from any step goes to the view context and the later
     * steps are skipped, so any tools added before the failure stay in the set.
     */
    public void insertMenuFor(final FolderReference referenceFolder, final ProjectControlSet controlSet)
    {
        try
        {
            final ProjectManager manager = controlSet.getProjectManager();

            final String id = ProjectShortcutsToolStripFactory.generateReferenceToolstripID(referenceFolder);
            fToolSet.getContents().addTool(new TSToolSetContents.ToolParameters(id).setType(TSToolSetContents.ToolType.DROP_DOWN)
                .setLabel(manager.getName()).setIcon(ProjectReferenceUISupport.getIconFor(referenceFolder)));

            // The open button's id is the drop-down id plus "ref_open", and its Dependency on the
            // drop-down id ties it to that drop-down entry.
            fToolSet.getContents().addTool(new TSToolSetContents.ToolParameters(id + "ref_open").setType(TSToolSetContents.ToolType.BUTTON)
                .setLabel(SlProjectResources.getString("view.references.open")).setIcon(CommonIcon.OPEN.getIcon()), new TSToolSetContents.Dependency(id));
            fToolSet.configureAndAdd(id + "ref_open", new MJAbstractAction("ref_open")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Errors while opening go to the view context rather than escaping from the
                    // Swing action handler.
                    try
                    {
                        ProjectReferenceOpener.open(referenceFolder, fViewContext);
                    }
                    catch (ProjectException ex)
                    {
                        fViewContext.handle(ex);
                    }
                }
            });
            fToolSet.addListDecorator(id, new ProjectReferencesEntryPointMenu(controlSet, fViewContext));
        }
        catch (ProjectException ex)
        {
            fViewContext.handle(ex);
        }
    }

    /**
     * Add the list of entry point buttons
     * @param entryPoints collection of EntryPoint objects
     * @param controlSet control set
     * @param iconProvider icon provider for buttons
     * @return this builder
     */
    public ShortcutToolSetBuilder add(final Collection<EntryPoint> entryPoints,
                                         final ProjectControlSet controlSet,
                                         final ShortcutIconProvider iconProvider)
    {
        // Each entry point becomes one button, in collection order; an empty collection adds
        // nothing.
        for (final EntryPoint entryPoint : entryPoints)
        {
            add(entryPoint, controlSet, iconProvider);
        }
        return this;
    }

    /**
     * Add a toolstrip button for a single entry point
     * @param entryPoint EntryPoint
     * @param controlSet ProjectControlSet
     * @param iconProvider ShortcutIconProvider
     */
    private void add(final EntryPoint entryPoint,
                     final ProjectControlSet controlSet,
                     final ShortcutIconProvider iconProvider)
    {
        // The entry point's UUID is the tool id, so the action configured below binds to this
        // tool; the file path becomes its description.
        fToolSet.getContents().addTool(new TSToolSetContents.ToolParameters(entryPoint.getUUID())
            .setLabel(entryPoint.getName())
            .setIcon(iconProvider.getIconFor(entryPoint))
            .setDescription(entryPoint.getFile().getPath()));

        // Before the project has started, the button is declared but no action is configured for
        // it.
        if (controlSet.isProjectStarted())
        {
            final EntryPointAction entryPointAction;
            // A reference gets the plain action, and the main project gets the editable subtype.
            if (fReferenceToolStrip)
            {
                entryPointAction = new EntryPointAction(entryPoint, controlSet, fViewContext);
            }
            else
            {
                entryPointAction = new EditableEntryPointAction(entryPoint, controlSet, fViewContext);
            }
            fToolSet.configureAndAdd(entryPoint.getUUID(), entryPointAction);
        }
    }

    /**
     * Get the completed tool set contents
     * @return TSToolSet
     */
    public TSToolSet getToolSet()
    {
        // Returns the instance passed to the constructor, holding everything the builder methods
        // added.
        return fToolSet;
    }
}
