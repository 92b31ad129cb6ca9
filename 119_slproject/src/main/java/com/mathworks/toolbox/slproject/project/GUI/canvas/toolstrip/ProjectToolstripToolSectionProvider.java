/*
 * Gathers the actions made by every tool factory that ProjectToolFinder returns, sorts them by
 * their "Priority" value, and places them in a toolstrip tool set's "tools_gallery". configure
 * first adds three default category groups, then one button for each action not already shown in
 * the gallery, and finally fills the "favorites" group. Favorites come from an XML gallery layout
 * saved in the preferences directory if that file can be read, and otherwise from actions whose
 * "Favorite" value is true. Action data is read through the Action keys "Name", "Category",
 * "ShortDescription", "SmallIcon", "Priority" and "Favorite", and adding a tool writes the
 * resolved "Category" back into the action.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;

import com.mathworks.mwswing.SimpleElement;

public class ProjectToolstripToolSectionProvider {
    private static final String GALLERY_ID = "tools_gallery";
    private static final String FAVORITES_ID = "favorites";
    private static final Collection<String> DEFAULT_CATEGORIES;
    /**
     * Filled once in the constructor and afterwards only read, by the lookup and configuration
     * methods.
     */
    private final List<Action> fActions;

    public ProjectToolstripToolSectionProvider(ProjectManagementSet set, ProjectUI ui) {
        this.fActions = new CopyOnWriteArrayList();
        // Every action must carry a Double "Priority" value, because the comparator unboxes both
        // values; the list is sorted in ascending priority.
        List actions = (List)ProjectToolFinder.getFactories().stream().flatMap((factory) -> {
            return factory.create(set, ui).stream();
        }).sorted((first, second) -> {
            return this.compareActionsByPriority(first, second);
        }).collect(Collectors.toList());
        this.fActions.addAll(actions);
    }

    /**
     * Category groups are added before any button, because each button depends on the group with
     * its category ID. The label of the "tools" section becomes the category for actions that have
     * none.
     */
    public void configure(TSTabConfiguration configuration, TSToolSet set) {
        String label = configuration.getSection("tools").getLabel();
        this.addDefaultCategories(set);
        this.addToolsFromActions(set, label);
        TSToolSetContents cachedContents = this.getCachedToolSetContents(set.getName());
        // When the cached layout exists but holds no favorites group, no favorites are added at
        // all, and the default flags are not used as a fallback.
        if (cachedContents != null) {
            this.addFavoritesFromCache(cachedContents, set);
        } else {
            this.addFavoritesFromDefaultFlags(set);
        }

    }

    // Reads the gallery layout saved in the preferences directory; null if it cannot be read.
    private TSToolSetContents getCachedToolSetContents(String toolSetName) {
        try {
            String propertyDirectory = Prefs.getPropertyDirectory();
            // For a tool set named "project" this resolves to "project_tools_gallery.xml" inside
            // the preferences directory.
            URL url = FileUtil.fullFile(new String[]{propertyDirectory, toolSetName + "_" + "tools_gallery" + ".xml"}).toURI().toURL();
            SimpleElement element = SimpleDOMUtils.read(url);
            return new TSToolSetContents(element);
        } catch (IOException | DataFormatException e) {
            return null;
        }
    }

    /**
     * Uses the first GROUP tool named exactly "favorites". Each of its children is matched by name
     * against the known actions, and names with no matching action are dropped. The remaining
     * favorites keep the order saved in the cache.
     */
    private void addFavoritesFromCache(TSToolSetContents contents, TSToolSet set) {
        Optional favoritesGroup = contents.getTools().stream().filter((tool) -> {
            return tool.getType() == TSToolSetContents.ToolType.GROUP;
        }).filter((tool) -> {
            return tool.getName().compareTo("favorites") == 0;
        }).findFirst();
        if (favoritesGroup.isPresent()) {
            TSToolSetContents.Tool favorites = (TSToolSetContents.Tool)favoritesGroup.get();
            favorites.getChildren().stream().map((child) -> {
                return this.findAction(child.getName());
            }).filter((action) -> {
                return action.isPresent();
            }).map((action) -> {
                return action.get();
            }).forEach((action) -> {
                // Passing the group name as the category overwrites the action's "Category" value
                // with "favorites".
                addToolFromAction(set, action, (String)null, favorites.getName());
            });
        }
    }

    /**
     * Favorites are added in priority order, because fActions was sorted in the constructor.
     */
    private void addFavoritesFromDefaultFlags(TSToolSet set) {
        List favoriteActions = (List)this.fActions.stream().filter((action) -> {
            return isActionFavoriteByDefault(action);
        }).collect(Collectors.toList());
        Iterator iterator = favoriteActions.iterator();

        while(iterator.hasNext()) {
            Action action = (Action)iterator.next();
            addToolFromAction(set, action, (String)null, "favorites");
        }

    }

    /**
     * A missing "Favorite" value counts as false; a present value must be a Boolean, or the cast
     * fails.
     */
    private static boolean isActionFavoriteByDefault(Action action) {
        Object value = action.getValue("Favorite");
        if (value == null) {
            return false;
        } else {
            return (Boolean)value;
        }
    }

    /**
     * The tool set must already contain a tool with the ID "tools_gallery". An action is skipped
     * when its "Name" equals the label of an existing non-group child of the gallery, so tools
     * already in the gallery are not added a second time.
     */
    private void addToolsFromActions(TSToolSet set, String defaultCategory) {
        TSToolSetContents.Tool gallery = set.getContents().getTool("tools_gallery");
        gallery.getGalleryOptions().setCategoryMoveEnabled(false);
        Collection existingLabels = (Collection)gallery.getChildren().stream().filter((tool) -> {
            return tool.getType() != TSToolSetContents.ToolType.GROUP;
        }).map(TSToolSetContents.Tool::getLabel).collect(Collectors.toList());
        List newActions = (List)this.fActions.stream().filter((action) -> {
            return !existingLabels.contains(action.getValue("Name"));
        }).collect(Collectors.toList());
        Iterator iterator = newActions.iterator();

        while(iterator.hasNext()) {
            Action action = (Action)iterator.next();
            addToolFromAction(set, action, defaultCategory, (String)null);
        }

    }

    /**
     * An explicit category overrides the action's own category. Otherwise defaultCategory is used
     * only when the action has none. The action's name then serves as the tool ID, the action ID
     * and the label, and the action is registered under that name.
     */
    private static void addToolFromAction(TSToolSet set, Action action, String defaultCategory, String category) {
        if (category != null) {
            action.putValue("Category", category);
        } else {
            addCategoryToActionIfHasNone(action, defaultCategory);
        }

        String actionCategory = (String)action.getValue("Category");
        // For example, category "Apps" gives the group ID "AppsCategory", while "favorites" stays
        // "favorites".
        String categoryID = getCategoryID(actionCategory);
        addCategoryIfItDoesNotExist(set, actionCategory, categoryID);
        String name = (String)action.getValue("Name");
        set.getContents().addTool((new TSToolSetContents.ToolParameters(name)).setActionId(name).setLabel(name).setDescription((String)action.getValue("ShortDescription")).setIcon((Icon)action.getValue("SmallIcon")).setType(TSToolSetContents.ToolType.BUTTON).setStyle(ListStyle.LARGE_ICON_TEXT), new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(categoryID)});
        set.addAction(name, action);
    }

    /**
     * Category groups are children of "tools_gallery", and each ID is created only once however
     * many actions share it.
     */
    private static void addCategoryIfItDoesNotExist(TSToolSet set, String label, String categoryID) {
        if (set.getContents().getTool(categoryID) == null) {
            set.getContents().addTool((new TSToolSetContents.ToolParameters(categoryID)).setLabel(label).setType(TSToolSetContents.ToolType.GROUP), new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency("tools_gallery")});
        }

    }

    private static void addCategoryToActionIfHasNone(Action action, String category) {
        String existingCategory = (String)action.getValue("Category");
        if (existingCategory == null) {
            action.putValue("Category", category);
        }

    }

    /**
     * Every action must have a non-null "Name", or the equals call throws. When several actions
     * share a name, findAny may return any one of them.
     */
    private Optional<Action> findAction(String name) {
        return this.fActions.stream().filter((action) -> {
            return action.getValue("Name").equals(name);
        }).findAny();
    }

    private int compareActionsByPriority(Action first, Action second) {
        return Double.compare((Double)first.getValue("Priority"), (Double)second.getValue("Priority"));
    }

    /**
     * Makes sure these three groups exist even when no action uses them.
     */
    private void addDefaultCategories(TSToolSet set) {
        Iterator iterator = DEFAULT_CATEGORIES.iterator();

        while(iterator.hasNext()) {
            String category = (String)iterator.next();
            String categoryID = getCategoryID(category);
            addCategoryIfItDoesNotExist(set, category, categoryID);
        }

    }

    /**
     * Public so that other code can build the same group IDs; "favorites" is the only category
     * that keeps its name unchanged.
     */
    public static String getCategoryID(String category) {
        return "favorites".equals(category) ? category : category + "Category";
    }

    static {
        // The three default category labels are localized resource strings, so the group IDs
        // derived from them depend on the locale.
        DEFAULT_CATEGORIES = Arrays.asList(SlProjectResources.getString("Tool.gallery_category_apps.Label"), SlProjectResources.getString("Tool.gallery_category_projectFiles.Label"), SlProjectResources.getString("Tool.gallery_category_projectChecks.Label"));
    }
}
