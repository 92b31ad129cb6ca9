/*
 * Wraps a combo-box EnumWidget for a String project parameter, forwarding enablement, data,
 * listeners, component access and disposal to it. The constructor attaches a
 * FILBoardListChangeListener, so each change the combo box reports also runs the MATLAB board-list
 * callback. Validation messages are never displayed: showValidationMessage reports false and
 * clearValidationMessage does nothing.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.EnumWidget;
import com.mathworks.project.impl.settingsui.EnumWidgetStyle;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public class FILBoardListWidget implements ParamWidget<String> {
    private EnumWidget fComponent;
    private FILBoardListChangeListener listener;
    
    public FILBoardListWidget (Param param, Project project) {
	// The EnumWidget is built in combo-box style and given the project so it can show the
	// parameter's choices.
	this.fComponent = new EnumWidget(EnumWidgetStyle.COMBO_BOX, param, false, project);
	this.listener = new FILBoardListChangeListener();
	// Registered for the widget's whole lifetime; dispose does not remove it explicitly, only
	// disposes the wrapped EnumWidget.
	this.fComponent.addChangeListener(this.listener);
    }
    
    public void setEnabled(boolean enabled) {
	this.fComponent.setEnabled(enabled);
    }
    
    public boolean isExternalLabelRequired() {
	return this.fComponent.isExternalLabelRequired();
    }

    public void setData(String value) {
        this.fComponent.setData(value);
    }
       
    public String getData() {
 	return this.fComponent.getData();
    }
        
    /**
     * Returning false tells the caller this widget did not display the message.
     */
    public boolean showValidationMessage(ValidationMessage message) {
	return false;
    }
        
    public void clearValidationMessage() {
        
    }
        
    public void addChangeListener(ChangeListener listener) {
	this.fComponent.addChangeListener(listener);	
    }
    public void removeChangeListener(ChangeListener listener) {
	this.fComponent.removeChangeListener(listener);	
    }

    public Component getComponent() {
	return this.fComponent.getComponent();
    }
        
    public void dispose() {
	this.fComponent.dispose();	
    }
}
