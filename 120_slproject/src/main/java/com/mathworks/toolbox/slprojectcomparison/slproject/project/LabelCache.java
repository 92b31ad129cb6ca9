/*
 * Resolves label UUIDs to label names using the project from a ProjectProvider, and keeps
 * successful lookups in a map. Each public lookup describes itself through an EntryAcquirer that
 * gives a cache key, a fetch step and a failure text. Both share getEntry, which checks the map,
 * asks the provider for the project, runs the fetch and caches non-null results. Failures return a
 * localized message naming the label UUID and are never cached, so a later call tries again.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.project;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slprojectcomparison.slproject.resources.ProjectComparisonResources;

import java.util.HashMap;
import java.util.Map;

public class LabelCache {
    /**
     * Keys are either a label UUID alone or a category UUID followed directly by a label UUID, and
     * every stored value is a non-null name.
     */
    private final Map<String, String> fLabelNameCache = new HashMap<String, String>();
    private final ProjectProvider fProjectProvider;

    public LabelCache(final ProjectProvider projectProvider) {
        fProjectProvider = projectProvider;
    }

    public String getLabelName(final String labelUUID) {
        return getEntry(new EntryAcquirer() {
            public String getKey() {
                return labelUUID;
            }

            public String getEntry(final ProjectManager projectManager) throws ProjectException {
                // Searches all categories for the UUID. The project is fetched again from the
                // provider rather than taken from the projectManager argument.
                final Label label = new LabelLocator(fProjectProvider.getProject()).getLabelByUUID(labelUUID);
                return label == null ? null : label.getName();
            }

            public String getFailureMessage() {
                return labelNotFoundMessage(labelUUID);
            }
        });
    }

    public String getLabelName(final String categoryUUID, final String labelUUID) {
        return getEntry(new EntryAcquirer() {
            public String getKey() {
                // The key is plain concatenation, so category abc with label def gives the key
                // abcdef.
                return categoryUUID + labelUUID;
            }

            public String getEntry(final ProjectManager projectManager) {
                return getLabelName(projectManager, categoryUUID, labelUUID);
            }

            public String getFailureMessage() {
                return labelNotFoundMessage(labelUUID);
            }
        });
    }

    private String getEntry(final EntryAcquirer entryAcquirer) {
        final String key = entryAcquirer.getKey();
        final String cachedValue = fLabelNameCache.get(key);
        if (cachedValue != null) {
            return cachedValue;
        }

        final ProjectManager projectManager = fProjectProvider.getProject();
        if (projectManager == null) {
            return entryAcquirer.getFailureMessage();
        }

        final String acquiredValue;
        try {
            acquiredValue = entryAcquirer.getEntry(projectManager);
        } catch (ProjectException e) {
            // TODO Log this somehow.
            return entryAcquirer.getFailureMessage();
        }

        if (acquiredValue == null) {
            return entryAcquirer.getFailureMessage();
        } else {
            fLabelNameCache.put(key, acquiredValue);
            return acquiredValue;
        }
    }

    /**
     * Walks straight from category to label. A ProjectException anywhere along the way returns
     * null, which getEntry turns into the failure message.
     */
    private static String getLabelName(ProjectManager projectManager, String categoryUUID, String labelUUID) {
        try {
            return projectManager.getCategoryManager().getCategoryByUUID(categoryUUID).getLabelByUUID(labelUUID).getName();
        } catch (ProjectException e) {
            return null;
        }
    }

    private static String labelNotFoundMessage(String labelUUID) {
        return ProjectComparisonResources.getString("uuid.missing", labelUUID);
    }

    /**
     * Lets each public lookup hand getEntry its own key, fetch step and failure text.
     */
    private interface EntryAcquirer {
        String getKey();
        String getEntry(ProjectManager projectManager) throws ProjectException;
        String getFailureMessage();
    }
}
