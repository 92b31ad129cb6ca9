package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

/**
 * Provides an identity of the category
 */
public interface CategoryIdentifier extends Unique {
    String getName();

    /**
     * For CategoryDefinitionSet, this stays false for a UUID listed as unlocked, whatever was
     * requested.
     */
    boolean isReadOnly();

    /**
     * A category can be 'single-valued', e.g. only allow a single label to be applied to a file.
     */
    boolean isSingleValued();

    /**
     * The handler interface to the possible data exchange with the label
     *
     * @return The interface to the data type handler
     */
    LabelDataHandler<?> getDataTypeHandler();
}
