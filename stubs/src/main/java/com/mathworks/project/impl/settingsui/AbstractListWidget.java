package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;

import java.awt.Component;
import java.util.List;

import javax.swing.event.ChangeListener;

/** Stand-in for the host's deployment project framework (AbstractListWidget): a setting edited as a list in a list
 * text field, whose data the subclass reads and writes. Called members only. */
public abstract class AbstractListWidget<T> implements ParamWidget<List<T>> {
    private final ListTextField fField = new ListTextField();

    public AbstractListWidget(Object project, Object param, Object style) {
    }

    public ListTextField getField() { return fField; }

    public void setEnabled(boolean enabled) { }

    public boolean isExternalLabelRequired() { return false; }

    public void addChangeListener(ChangeListener listener) { }

    public void removeChangeListener(ChangeListener listener) { }

    public boolean showValidationMessage(ValidationMessage message) { return false; }

    public void clearValidationMessage() { }

    public Component getComponent() { return fField.getComponent(); }

    public void dispose() { fField.dispose(); }
}
