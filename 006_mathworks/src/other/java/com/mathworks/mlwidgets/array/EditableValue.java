package com.mathworks.mlwidgets.array;

/**
 * Indicates that this table is user editable.
 */
public interface EditableValue {

    /**
     * Implemented by tables whose cells the user may edit; setEditable turns editing on or off.
     */
    void setEditable(boolean editability);

    boolean isEditable();

}
