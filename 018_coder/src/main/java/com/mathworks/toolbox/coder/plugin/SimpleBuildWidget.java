/*
 * Provides a parameter widget with no value of its own, showing a "view settings" hyperlink on the
 * left and a build button on the right in a single form row. The build button runs a BuildAction
 * for the project client current at construction time. The link opens the project settings through
 * ProjectSettingsAction. The data, listener and validation methods do nothing: getData returns
 * null, listeners are not kept and showValidationMessage returns false.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.desktop.BuildAction;
import com.mathworks.project.impl.desktop.ProjectSettingsAction;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public final class SimpleBuildWidget implements ParamWidget<Boolean> {

    private final JComponent fComponent;

    public SimpleBuildWidget() {
    	MJButton buildButton = new MJButton(new BuildAction(ProjectGUI.getInstance().getCurrentClient()));
    	// Column 1 grows and holds the link, column 3 keeps the button at preferred size; row 1 is
    	// a 4dlu top spacer and row 2 holds both controls.
    	FormLayout layout = new FormLayout("p:grow, 3dlu, p, 3dlu", "4dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(buildButton, cc.xy(3, 2));
        builder.add(createViewSettingsLink().getComponent(), cc.xy(1, 2));
        fComponent = builder.getPanel();
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    public void dispose() {
        // No-op.
    }
    
    private HyperlinkTextLabel createViewSettingsLink() {
        return Utilities.createLink(CoderResources.getString("link.viewSettings"), "link.viewSettings", new Runnable() {
            public void run() {
                // The event carries this widget as its source, id 0 and no command string.
                new ProjectSettingsAction().actionPerformed(new ActionEvent(SimpleBuildWidget.this, 0, null));
            }
        });
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * No external label is needed because the widget carries its own link and button.
     */
    public boolean isExternalLabelRequired() {
    	return false;
    }

    @Override
    public void setData(Boolean data) {
	}

	@Override
	public Boolean getData() {
		return null;
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
	}

	@Override
	public boolean showValidationMessage(ValidationMessage msg) {
		return false;
	}

	@Override
	public void clearValidationMessage() {
	}
}
