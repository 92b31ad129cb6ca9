package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Displays a message indicating that there is currently no property available for editing.
 * 
 */
public class EmptyPropertyContainer implements PropertyContainer {
	
	private TMAbstractStyleGuideJPanel fEditorContainer = new TMStyleGuideRelatedJPanel();

	@Override
	public TMAbstractStyleGuideJPanel getPropertyContainer() {
		
		return fEditorContainer;
	}

	/**
	 * Ignored in the empty property container.
	 */
	@Override
	public void setProperties(List<Property> properties) {

	}

	/**
	 * Shows the message that no property is available.
	 */
	@Override
	public void draw() {
		// Each call adds another message line, so calling draw twice shows the message twice.
		final MJLabel noPropertyLabel = new MJLabel(UIConstants.getResourceBundle().getString("PropertyEditor.noProperty"));
		JComponent[][] components = { {noPropertyLabel, null} };
		fEditorContainer.addLine(components, 0, 1);		
	}

	/**
	 * Null function, used to cleanup.
	 */
	@Override
	public void destroy() {

	}

	/**
	 * @see EditorPanel#getProperties
	 */
	@Override
	public List<Property> getProperties() {

		// A new empty list on each call, so callers may add to it without affecting this
		// container.
		return new ArrayList<Property>();
	}

	/**
	 * Ignored in the empty property container.
	 */
	@Override
	public void setLabelAlignment(boolean isLeftAligned) {

	}

	/**
	 * Ignored in the empty property container.
	 */
	@Override
	public void enableWhileRunningProperties(boolean enabled) {

	}

}
