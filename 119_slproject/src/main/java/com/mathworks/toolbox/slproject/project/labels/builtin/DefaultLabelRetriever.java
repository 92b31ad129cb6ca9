package com.mathworks.toolbox.slproject.project.labels.builtin;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.classification.ProjectFileType;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches the default label for each file class.
 */
public class DefaultLabelRetriever {

    /**
     * One cached label per FileClass for the lifetime of this retriever. The manager passed on
     * later calls is ignored once an entry exists.
     */
    private final Map<FileClass, Label> fDefaultLabelMap = new HashMap<FileClass, Label>();

    /**
     * Gets a default built-in label, if any, that should be associated with
     * the given file.
     * @param file the file in question
     * @param manager the CategoryManager from which the returned label should
     * be derived
     * @return the default label or <code>null</code> if no default applies
     * @throws ProjectException if an error occurs
     */
    public Label getFileClassificationLabel(final File file, 
                                            final CategoryManager manager)
                                      throws ProjectException {
        final FileClass fileClass = ProjectFileType.getDefaultType(file);

        if (fileClass == null) {
            // couldn't be classified - no default
            return null;
        }
        
        Label label = fDefaultLabelMap.get(fileClass);
        // When no label is found, null is stored. A null entry reads back as a miss, so the lookup
        // is retried on every call for that class.
        if (label == null) {
            label = getLabelFrom(fileClass, manager);
            fDefaultLabelMap.put(fileClass, label);
        }
        return label;
    }

    private static Label getLabelFrom(final FileClass fileClass,
                                    final CategoryManager manager)
                               throws ProjectException {
        final Collection<Label> labels =
            manager.getCategoryByUUID(fileClass.getCategoryUUID()).getLabels();
        Label label = findByUUID(labels, fileClass.getUUID());
        // The backup class is searched in this same category's labels. For example, TEST falls
        // back to the DESIGN label.
        if (label == null && fileClass.getBackupClass() != null) {
            label = findByUUID(labels, fileClass.getBackupClass().getUUID());
        }
        return label;
    }

    private static Label findByUUID(final Collection<Label> labels, 
                                    final String uuid) {
        // A null UUID never matches anything.
        if (uuid == null) {
            return null;
        }
        for (final Label label : labels) {
            if (uuid.equals(label.getUUID())) {
                return label;
            }
        }
        return null;
    }
}
