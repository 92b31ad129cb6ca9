/*
 * A parameter widget that does nothing: every method is empty or returns false or null, so it
 * shows no component, keeps no data, and ignores listeners, enabling and validation messages.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlReader;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public class PlaceHolderWidget implements ParamWidget<XmlReader> {

    public PlaceHolderWidget() { }

    public void setEnabled(boolean enable) { }

    public boolean isExternalLabelRequired() {
        return false;
    }

    public void setData(XmlReader value) { }

    public XmlReader getData() {
        return null;
    }

    public void addChangeListener(ChangeListener listener) { }

    public void removeChangeListener(ChangeListener listener) { }

    public boolean showValidationMessage(ValidationMessage message) {
        return false;
    }

    public void clearValidationMessage() { }

    /**
     * Returns null instead of an empty component, so there is nothing for a caller to display.
     */
    public Component getComponent() {
        return null;
    }

    public void dispose() { }
}
