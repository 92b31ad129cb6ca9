package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This is the editor for the DAQ Toolbox Soft Scope.
 */

@SuppressWarnings("serial")
public class ScopeEditor extends Editor
	implements ChangeListener 
{
	private JTabbedPane tabbedPane;
	
	// The pages shown in the tabs of the ScopeEditor
	private ScopeConfiguration scopeConfiguration;
	private ScopePropertyPage scopePropertyPage;

	// Tab IDs
	private static final int SCOPE_PANE_CONFIG	= 0;
	/**
	 * These IDs must equal the order in which layoutFrame adds the tabs.
	 */
	private static final int SCOPE_PANE_PROPS		= 1;
	
	public ScopeEditor(Scope scope, Vector allScopePanes, Vector allScopeDisplays, ChannelSet channelSet, ObjectRegistry registry)
	{
		super(scope, allScopePanes, allScopeDisplays, channelSet, registry, "Scope Editor");
	}

	/**
	 * Define the contents of this frame.
	 */
	protected void layoutFrame(Scope scope, Vector allScopePanes, Vector allScopeDisplays, ChannelSet channelSet, ObjectRegistry registry)
	{
		tabbedPane = new JTabbedPane();
		outerPanel.add(tabbedPane, BorderLayout.CENTER);

		scopeConfiguration = new ScopeConfiguration(scope, allScopePanes, allScopeDisplays, channelSet);
		scopePropertyPage = new ScopePropertyPage(scope, allScopePanes, allScopeDisplays, registry);
		
		// Added first and second to match SCOPE_PANE_CONFIG and SCOPE_PANE_PROPS.
		tabbedPane.add("Scope", scopeConfiguration);
		tabbedPane.add("Scope Properties", scopePropertyPage);

		// Registered after both tabs exist, so the selection change caused by adding the first tab
		// never reaches stateChanged.
		tabbedPane.addChangeListener(this);
	}
	
	/**
	 * Actions to occur when this tab panel is entered
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Entering a tab refreshes its page. The Apply button is shown only for the configuration
		// page.
		switch(tabbedPane.getSelectedIndex())
		{
			case SCOPE_PANE_CONFIG:
				scopeConfiguration.update();
				addApplyButton(true);
				break;

			case SCOPE_PANE_PROPS:
				scopePropertyPage.update();
				
				// This page is not applied through the apply button
				addApplyButton(false);
				break;
		}

		validate();
		repaint();
	}

	/**
	 * Specialized OK callback
	 */
	public void okCallback()
	{
		// OK applies only the configuration page. The property page is cleaned up on both OK and
		// close.
		scopeConfiguration.apply();

		scopePropertyPage.cleanup();
	}

	/**
	 * Specialized close callback
	 */
	public void closeCallback()
	{
		scopePropertyPage.cleanup();
	}

	/**
	 * Applies the changes of the visible page.
	 */
	public void applyCallback()
	{
		switch(tabbedPane.getSelectedIndex())
		{
			case SCOPE_PANE_CONFIG:
				scopeConfiguration.apply();
				break;
		
				case SCOPE_PANE_PROPS:
					// Nothing to apply on the property page
					break;
		}
	}
	
	/**
	 * A string indicating the help topic that should be displayed
	 * for the visible Editor page.
	 */
	public String getHelpTopic()
	{
		switch(tabbedPane.getSelectedIndex())
		{
			case SCOPE_PANE_CONFIG:
				return "softscope_scope";

			case SCOPE_PANE_PROPS:
				return "softscope_scope_properties";

			default:
				// Reached when no tab is selected (index -1).
				return("");
		}
	}
}
