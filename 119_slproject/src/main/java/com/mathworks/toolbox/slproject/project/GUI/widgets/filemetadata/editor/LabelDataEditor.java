/*
 * An editor component that shows one value of type T for editing.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor;

import java.awt.Component;

public interface LabelDataEditor<T> {

    Component getComponent();

    void setDataToEdit(T data);

}
