package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Given a list of properties, this will construct property labels and values.
 * 
 */
public class EditorPanel implements PropertyContainer {

	private IPropertySetter fPropertySetter;
	/**
	 * Insertion-ordered, so drawing follows the order set by setProperties. Values stay
	 * NULL_WIDGET until draw swaps in the real widgets.
	 */
	private final Map<Property, Widget> fWidgetPropertyStore = new LinkedHashMap<Property, Widget>();
	private PropertyWidgetMap fPropertyWidgetMap;
	private TMAbstractStyleGuideJPanel fEditorContainer = new TMStyleGuideRelatedJPanel();
	private boolean fShowWhatIsThisMenu = true;
	private boolean fSortLabels;
	private boolean fShowResetToDefaultButton = true;
	private final MJButton fResetDefaultButton = new MJButton(UIConstants.getResourceBundle().getString("PropertyEditor.resetToDefault"));
	private int fLabelAlignment = SwingConstants.RIGHT;

	public EditorPanel(final IPropertySetter propertySetter, final PropertyWidgetMap widgetMap, final boolean showResetToDefaultButton, final boolean showWhatIsThisMenu, final boolean isSorted) {
		fPropertySetter = propertySetter;
		fPropertyWidgetMap = widgetMap;
		fShowResetToDefaultButton = showResetToDefaultButton;
		fShowWhatIsThisMenu = showWhatIsThisMenu;
		fSortLabels = isSorted;
	}

	@Override
	public TMAbstractStyleGuideJPanel getPropertyContainer() {
		return fEditorContainer;
	}

	/**
	 * Sets the properties. The type of the property defines what type of widget
	 * will be used for that property. Note that this <b>MUST</b> be called before
	 * <code>draw()</code>.
	 */
	@Override
	public void setProperties(final List<Property> properties) {
		fWidgetPropertyStore.clear();
		// Sorting uses natural String order, which puts upper case before lower case, e.g. "Zeta"
		// before "alpha". Two properties with the same name keep only the last one, and a null
		// name throws in Hashtable.put.
		if (fSortLabels) {
			final SortedSet<String> propertyNames = new TreeSet<String>();
			final Map<String, Property> propertyMap = new Hashtable<String, Property>();

			for (Property property : properties) {
				propertyNames.add(property.getName());
				propertyMap.put(property.getName(), property);
			}

			// Put the properties into the basic data structure to hold the series of strings.
			for (String propertyName : propertyNames) {
				fWidgetPropertyStore.put(propertyMap.get(propertyName), NullWidget.NULL_WIDGET);
			}
		} else {			
			for (Property property : properties) {
				fWidgetPropertyStore.put(property, NullWidget.NULL_WIDGET);
			}
		}
	}

	@Override
	public void enableWhileRunningProperties(final boolean enabled) {
		// Before draw, every value is the shared NullWidget, whose enableWidget does nothing.
		for (Property currentProperty : fWidgetPropertyStore.keySet()) {
			if (currentProperty.getReadStauts() == ReadStatus.WHILE_RUNNING) {
				fWidgetPropertyStore.get(currentProperty).enableWidget(enabled);
			}
		}
	}

	/**
	 * Must be called after <code>setProperties( ... )</code>.
	 */
	@Override
	public void draw() {
		fEditorContainer.setName("PropertiesPanel");
		if (fShowResetToDefaultButton) {
			// Each draw call adds the reset line again and one more listener to the same button.
			addResetToDefaultButton();
		}
		// Keep track of the maximum width of the property labels to make the label's all the same width.
		double widestPropertyLabel = 0;
		double biggestLabelHeight = 0;
		final List<MJLabel> labels = new ArrayList<MJLabel>();
		for (Property property : fWidgetPropertyStore.keySet()) { 
			// Replacing the value of an existing key is not a structural change to the
			// LinkedHashMap, so the put below does not break this iteration.
			final Widget widget = fPropertyWidgetMap.getWidget(property);
				 
			final TMAbstractStyleGuideJPanel container = widget.getWidget();
			fWidgetPropertyStore.put(property, widget);

			final MJLabel propLabel = createWidgetLabel(property);
			labels.add(propLabel);
			
			if (widget instanceof RadioButtonWidget) {
				// Align the label such that it is centered with the first
				// radio button.
				propLabel.setAlignmentY(Component.TOP_ALIGNMENT);
				container.setAlignmentY(Component.TOP_ALIGNMENT);
			}

			// Check if the width of this label is the widest so far.
			final Dimension labelSize = propLabel.getPreferredSize();
			widestPropertyLabel = Math.max(widestPropertyLabel, labelSize.getWidth());
			// Only the first label's height is used for all labels, while the width is the
			// maximum. E.g. widths 80 and 120 with a first height of 16 give every label 120 x 16.
			if (biggestLabelHeight == 0) {
				biggestLabelHeight = labelSize.getHeight();
			}

			// Put the label and the widget side by side.
			MJPanel panel = new MJPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
			panel.add(propLabel);
			// Fixed 10-pixel gap between the label and the widget.
			panel.add(Box.createRigidArea(new Dimension(10, 0)));
			panel.add(container);
			fEditorContainer.addLine(panel);

			if (fShowWhatIsThisMenu) {
				addHelpContextMenu(propLabel);
			}
		}
		// Sizes are truncated to int.
		Dimension size = new Dimension((int) widestPropertyLabel, (int) biggestLabelHeight);
		for (MJLabel label: labels) {
			// Set the label width such that all the labels are equal width.
			label.setPreferredSize(size);
		}
		fEditorContainer.revalidate();
		fEditorContainer.repaint();
	}

	@Override
	public void destroy() {
		// Before draw, this reaches only the shared NULL_WIDGET.
		for (Widget widget : fWidgetPropertyStore.values()) {
			widget.destroy();
		}
		for (ActionListener actionListner : fResetDefaultButton.getActionListeners()) {
			fResetDefaultButton.removeActionListener(actionListner);			
		}
	}

	@Override
	public List<Property> getProperties() {
		// A copy, so changes to the returned list leave the store untouched.
		return new ArrayList<Property>(fWidgetPropertyStore.keySet());
	}

	@Override
	public void setLabelAlignment(final boolean isLeftAligned) {
		// Takes effect only for labels created after this call, since createWidgetLabel reads it.
		if (isLeftAligned) {
			fLabelAlignment = SwingConstants.LEFT;
		} else {
			fLabelAlignment = SwingConstants.RIGHT;
		}
	}

	/**
	 * Adds the reset to default button and listener.
	 */
	private void addResetToDefaultButton() {
		fResetDefaultButton.setName("ResetToDefaultsButton");
		fResetDefaultButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// Copied at click time, so it reflects the properties held when the button is
				// pressed.
				final List<Property> properties = new ArrayList<Property>(fWidgetPropertyStore.keySet());
				fPropertySetter.setToDefault(properties);
			}
		});
		final MJPanel resetToDefaultsPanel = new MJPanel();
		resetToDefaultsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		resetToDefaultsPanel.add(fResetDefaultButton);
		fEditorContainer.addLine(resetToDefaultsPanel);
	}

	/**
	 * Creates a label with the property name specified.
	 * 
	 * @param property Property to display a label for.
	 * @return A <code>MJLabel</code>.
	 */
	private MJLabel createWidgetLabel(final Property property) {
		final MJLabel propLabel = new MJLabel();
		String userFriendlyLabel = "";
		if (property.getUserFriendlyLabel().length() > 0) {
			userFriendlyLabel = property.getUserFriendlyLabel();
		} else {
			userFriendlyLabel = TMStringUtil.splitOnUpperCase(property.getName());
		}
		// The " :" suffix matters because the help menu strips colons from this text to get the
		// anchor. E.g. "Timeout :" becomes "Timeout ", keeping the space.
		propLabel.setText((userFriendlyLabel) + " :");
		propLabel.setName(property.getName() + "Label");
		propLabel.setHorizontalAlignment(fLabelAlignment);
		return propLabel;
	}

	/**
	 * Adds a pop-up menu item to the given property label that opens a help window with the help text
	 * for the properties. It follows the familiar GUI experience of what is this?
	 * 
	 * @param propNameLabel Label to add the pop-up menu to.
	 */
	private void addHelpContextMenu(final MJLabel propNameLabel) {
		final MJPopupMenu helpMenu = new MJPopupMenu();
		helpMenu.setName("WhatIsThismenu");
		MJMenuItem menuItem = new MJMenuItem(UIConstants.getResourceBundle().getString("PropertyEditor.helpContextMenu"));
		menuItem.setName("WhatIsThismenuitem");
		helpMenu.add(menuItem);
		propNameLabel.add(helpMenu);

		propNameLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent me) {
				showPopup(me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				showPopup(me);
			}

			private void showPopup(final MouseEvent me) {
				// Checked on both press and release because platforms differ in which event is the
				// popup trigger.
				if (me.isPopupTrigger()) {
					helpMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});

		menuItem.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent ae) {
				// Opens a new window with help for every property in this panel, scrolled to the
				// clicked label's anchor.
				new HelpWindow(UIConstants.getResourceBundle().getString("PropertyEditor.helpWindowTitle"), propNameLabel.getText().replaceAll(":", ""), new Dimension(300, 400), fWidgetPropertyStore.keySet()).show();
			}
		});
	}

	/**
	 * Null class to not have to deal with null pointers when a property doesn't have an associated
	 * widget.
	 */
	private static class NullWidget extends Widget {

		/**
		 * One shared instance with a null setter and a blank Property. All of its overrides do
		 * nothing.
		 */
		private static final NullWidget NULL_WIDGET = new NullWidget(null, new Property());

		private NullWidget(final IPropertySetter propertySetter, final Property property) {
			super(propertySetter, property);
		}

		@Override
		public void addContent(TMAbstractStyleGuideJPanel editor) { }

		@Override
		public void cleanup() { }

		@Override
		public void displayValue(Object value) { }

		@Override
		public void enableWidget(boolean enable) { }
	}
}
