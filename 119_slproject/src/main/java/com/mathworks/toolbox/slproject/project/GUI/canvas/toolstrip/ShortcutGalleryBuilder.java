/*
 * Adds a shortcuts section to a toolstrip tab holding a single gallery, then fills the gallery
 * with one group per add call and one button per entry point, each button running an
 * EntryPointAction. init must run before add, because every group depends on the
 * "shortcut_gallery" tool. Tool IDs are prefixed with "g": a group uses "g" plus its name, and a
 * shortcut uses "g" plus its entry point's UUID.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionView;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.util.icon.ShortcutIconProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.Icon;

public class ShortcutGalleryBuilder implements EntryPointExecutionView {
    public static final String NAME_GALLERY = "shortcut_gallery";
    /**
     * The resource string is used both as the section's name and as its title.
     */
    private static final String NAME_SHORTCUTS = SlProjectResources.getString("references.toolstrip.section.shortcuts");
    private final TSToolSet fToolset;
    private final ProjectControlSet fProjectControlSet;
    private final TSTabConfiguration fTabConfiguration;
    private final ShortcutIconProvider fShortcutIconProvider;
    private final ViewContext fViewContext;

    public ShortcutGalleryBuilder(ProjectControlSet projectControlSet, TSTabConfiguration tabConfiguration, TSToolSet toolset, ViewContext viewContext) {
        this.fProjectControlSet = projectControlSet;
        this.fTabConfiguration = tabConfiguration;
        this.fToolset = toolset;
        this.fViewContext = viewContext;
        this.fShortcutIconProvider = new ShortcutIconProvider();
    }

    public void init() {
        // The section uses a flow layout and holds only the gallery tool.
        this.fTabConfiguration.addSection(NAME_SHORTCUTS, NAME_SHORTCUTS, TSTabConfiguration.SectionLayoutType.FLOW);
        this.fTabConfiguration.addTool(NAME_SHORTCUTS, new TSTabConfiguration.ToolParameters("shortcut_gallery"));
        // Three rows with exactly two columns, because the minimum and maximum column counts
        // match. Favorites, category moves and item moves are all turned off, and the selection is
        // shown.
        GalleryOptions options = (new GalleryOptions()).setRowCount(3).setMaxColumnCount(2).setMinColumnCount(2).setColumnWidth(8.0F).setSupportFavorites(false).setCategoryMoveEnabled(false).setShowSelection(true).setMoveOption(GalleryOptions.MoveOption.NONE);
        this.fToolset.getContents().addTool((new TSToolSetContents.ToolParameters("shortcut_gallery")).setType(TSToolSetContents.ToolType.GALLERY).setLabel("shortcut_gallery").setGalleryOptions(options), new TSToolSetContents.Dependency[0]);
    }

    /**
     * A null collection adds nothing, but an empty one still creates an empty group. For example,
     * a group named "Startup" gets the ID "gStartup", and each of its shortcuts depends on that
     * ID.
     */
    public void add(String groupName, Collection<EntryPoint> entryPoints) {
        if (entryPoints != null) {
            this.fToolset.getContents().addTool((new TSToolSetContents.ToolParameters("g" + groupName)).setLabel(groupName).setType(TSToolSetContents.ToolType.GROUP), new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency("shortcut_gallery")});
            Iterator iterator = entryPoints.iterator();

            while(iterator.hasNext()) {
                EntryPoint entryPoint = (EntryPoint)iterator.next();
                EntryPointAction action = this.createActionFor(entryPoint);
                String name = entryPoint.getName();
                // Shortcuts are kept out of quick access, and the tool's icon is read back from
                // the action's "SmallIcon" value.
                this.fToolset.getContents().addTool((new TSToolSetContents.ToolParameters("g" + entryPoint.getUUID())).setIsQuickAcccessEligible(false).setLabel(name).setIcon((Icon)action.getValue("SmallIcon")), new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency("g" + groupName)});
                action.putValue("label", name);
                // Binds the action to the tool ID used just above, so the gallery item runs it.
                this.fToolset.configureAndAdd("g" + entryPoint.getUUID(), action);
            }

        }
    }

    private EntryPointAction createActionFor(EntryPoint entryPoint) {
        // The provider picks the icon for each entry point, and that icon is passed on to the
        // action.
        Icon icon = this.fShortcutIconProvider.getIconFor(entryPoint);
        return new EntryPointAction(entryPoint, this.fProjectControlSet, this.fViewContext, icon);
    }
}
