/*
 * Renames Category nodes in the metadata tree so they show the category's display name. Nodes are
 * matched by tag name, and decorate wraps the base customization's node in a Decoration. That
 * Decoration's getName reads the node's UUID parameter and resolves it through
 * getCategoryNameWithCaching. The lookup asks the open project's category manager, and each result
 * is kept in fIDCache, which is shared by all decorations from one customization instance.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.resources.ProjectComparisonResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Node customization for <Category> nodes in metadata tree.
 */
public class CategoryNodeCustomization extends ProjectNodeCustomization {

    /**
     * Maps a category UUID to the name shown for it. A not-found message from getCategoryName is
     * stored here too, so a failed UUID is not looked up again. Nothing is stored when no project
     * is open.
     */
    private final Map<String, String> fIDCache = new HashMap<>();

    public CategoryNodeCustomization() {
        addDeterminant(new TagNameDeterminant("Category"));
    }

    /**
     * Wraps the <Category> node so that its name shows the category name.
     */
    @Override
    public LightweightNode decorate(final LightweightNode node) {
        return new Decoration(super.decorate(node));
    }

    /**
     * Appends the display name associated with the category's UUID
     * to the node name.
     */
    private class Decoration extends NodeDecorator {
        Decoration(final LightweightNode node) {
            super(node);
        }

        @Override
        public NodeDecorator copy() {
            // Wraps a copy of the base node, so the copy still shows the category name.
            return new Decoration(getBaseNode().copy());
        }

        @Override
        public String getName() {
            final String categoryID = LightweightNodeUtils.getParameterValue(this, "UUID");
            final String categoryName = getCategoryNameWithCaching(categoryID);
            // For example, a base name "Category" with a resolved name "Colour" gives "Category:
            // Colour".
            return super.getName() + ": " + categoryName;
        }

        public String getDisplayString() {
            return getName();
        }
    }

    /**
     * Maps a category UUID to its display name, caching the result.
     */
    private String getCategoryNameWithCaching(final String categoryID) {
        String name = fIDCache.get(categoryID);
        if (name != null) {
            return name;
        } else {
            final ProjectManager project = getProjectProvider().getProject();
            if (project != null) {
                // compute name
                name = getCategoryName(project, categoryID);
                // store for efficiency
                fIDCache.put(categoryID, name);
                return name;
            } else {
                // Not cached, so a later call can still resolve the name once a project is
                // available.
                return categoryNotFoundMessage(categoryID);
            }
        }
    }

    private static String getCategoryName(final ProjectManager projectManager, final String categoryID) {
        try {
            return projectManager.getCategoryManager().getCategoryByUUID(categoryID).getName();
        } catch (final ProjectException ignored) {
            return categoryNotFoundMessage(categoryID);
        }
    }

    private static String categoryNotFoundMessage(final String categoryID) {
        return ProjectComparisonResources.getString("uuid.missing", categoryID);
    }
}
