package com.mathworks.project.api;

import java.awt.Component;
import javax.swing.event.ChangeListener;

/** Stand-in for the host's deployment project framework (ParamWidget): the editor of one setting. */
public interface ParamWidget<T> {
    void setEnabled(boolean enabled);

    boolean isExternalLabelRequired();

    void setData(T data);

    T getData();

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    boolean showValidationMessage(ValidationMessage message);

    void clearValidationMessage();

    Component getComponent();

    void dispose();
}
