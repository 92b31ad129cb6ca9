package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

/**
 * A generic base item for all checkBoxes shown on the UI
 */
public interface CheckBoxOption<T> {
    /**
     * The name of this option for display  within the UI
     */
    String getName();

    void setValue(Boolean value);

    /**
     * Indicates this option may be enabled for a particular operation
     */
    Boolean getValue();

    /**
     * Class of the item this option wraps; CheckForOptionItem returns Check.
     */
    Class<T> getType();
}
