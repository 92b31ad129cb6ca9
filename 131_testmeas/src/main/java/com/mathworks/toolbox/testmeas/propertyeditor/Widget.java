/*
 * Base for editors bound to one Property of one MATLAB object. The constructor subscribes to the
 * Property's "value" changes, so each such change, including the read-back done by PropertySetter
 * after a set, reaches displayValue. getWidget builds the subclass's content through addContent
 * and then enables it unless the property is read-only. User edits go through set to
 * PropertySetter, and destroy calls cleanup before unsubscribing.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class Widget implements PropertyChangeListener {
    private Object fMlObject;
    private Property fProperty;
    private TMAbstractStyleGuideJPanel fPanel = new TMNoMarginPanel();
    
    public Widget(Object mlObject, Property property) {
        fMlObject = mlObject;
        fProperty = property;
        fProperty.addPropertyChangeListener("value", this);
    }

    public TMAbstractStyleGuideJPanel getWidget() {
        addContent(fPanel);
        enableWidget(fProperty.getReadStauts() != ReadStatus.READ_ONLY);
        return fPanel;
    }
    
    public void set(Object value, Component comp) {
        PropertySetter.set(fMlObject, fProperty, value, comp);
    }

    /*
     * Override this method to implement how new value should be displayed
     */
    public abstract void displayValue(Object value);
    
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("value")) {
            displayValue(evt.getNewValue());
        }
    }
    
    public void destroy() {
        // remove listeners
        cleanup();
        
        // remove widget itself from listener list
        fProperty.removePropertyChangeListener("value", this);
    }

    public abstract void addContent(TMAbstractStyleGuideJPanel contentPane);
    public abstract void enableWidget(boolean enable);
    public abstract void cleanup();
    
    protected Property getProperty() {
        return fProperty;
    }
}
