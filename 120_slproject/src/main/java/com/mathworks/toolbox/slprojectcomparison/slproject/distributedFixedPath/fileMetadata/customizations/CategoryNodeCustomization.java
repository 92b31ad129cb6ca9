/*
 * Makes Category nodes show the category name after their base name. Nodes with tag "Category" are
 * wrapped in a decorator whose name reads the node's UUID parameter. It resolves that UUID through
 * a per-instance cache, falling back to the current project's category manager. UUIDs that cannot
 * be resolved become a "uuid.missing" message.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata.customizations;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations.ProjectNodeCustomization;
import com.mathworks.toolbox.slprojectcomparison.slproject.resources.ProjectComparisonResources;

import java.util.HashMap;
import java.util.Map;

/**
 * Very simple customization to display Category nodes with their full name
 */
public class CategoryNodeCustomization extends ProjectNodeCustomization {

    /**
     * Maps category UUIDs to resolved names or to missing-UUID messages; entries are added but
     * never removed.
     */
    private final Map<String, String> fIDCache = new HashMap<String, String>();

    public CategoryNodeCustomization() {
        addDeterminant(new TagNameDeterminant("Category"));
    }

    @Override
    public LightweightNode decorate(LightweightNode node) {
        return new Decoration(super.decorate(node));
    }

    private class Decoration extends NodeDecorator {
        Decoration(LightweightNode decoratee) {
            super(decoratee);
        }

        /**
         * Rewraps a copy of the base node so the copy keeps the category-aware name.
         */
        public NodeDecorator copy() {
            return new Decoration(getBaseNode().copy());
        }

        public String getName() {
            // Example: base name N and a UUID that resolves to category Review give "N: Review".
            String categoryName = getCategoryNameWithCaching(LightweightNodeUtils.getParameterValue(this, "UUID"));
            return super.getName() + ": " + categoryName;
        }
        
        public String getDisplayString() {
            return getName();
        }
    }

    private String getCategoryNameWithCaching(String UUID) {
        final String nameInCache = fIDCache.get(UUID);
        if (nameInCache != null) {
            return nameInCache;
        } else {
            final ProjectManager project = getProjectProvider().getProject();
            // With no project the message is returned but not cached, so a lookup after a project
            // opens can still find the name.
            if (project == null) {
                return categoryNotFoundMessage(UUID);
            }
            final String name = getCategoryName(project, UUID);
            // Failed lookups are cached as their message too, so each UUID reaches the project at
            // most once.
            fIDCache.put(UUID, name);
            return name;
        }
    }

    private static String getCategoryName(ProjectManager project, String UUID) {
        try {
            return project.getCategoryManager().getCategoryByUUID(UUID).getName();
        } catch (ProjectException pfe) {
            return categoryNotFoundMessage(UUID);
        }
    }

    private static String categoryNotFoundMessage(String UUID) {
        return ProjectComparisonResources.getString("uuid.missing", UUID);
    }
    
}
