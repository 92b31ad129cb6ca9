package com.mathworks.toolbox.slproject.project.metadata.label;

/**
 * Provides an access to a label.
 */
public interface Label extends LabelIdentifier {

    /**
     * Provides an access to the category the label belongs to.
     *
     * @return the category the label belongs to.
     */
    public CategoryIdentifier getCategory();

    /**
     * A plain flag, alongside the three-valued getReadOnlyState inherited from LabelIdentifier.
     */
    boolean isReadOnly();
}
