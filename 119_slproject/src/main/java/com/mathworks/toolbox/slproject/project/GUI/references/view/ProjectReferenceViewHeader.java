/*
 * Builds the header bar for a project reference: a label showing the stored path and reference
 * type, optionally followed by extra components at their preferred size. The private constructor
 * lays everything out in one horizontal row with GroupLayout. The public constructors and the
 * toolbox factory differ only in which extra component they pass. getComponent returns the
 * split-pane header panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneHeader;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ProjectReferenceViewHeader implements ComponentBuilder
{
	private final JPanel fRoot;
	
	/**
	 * The gap is scaled to screen resolution, so the 5-unit gap grows on high-density displays.
	 */
	private static int GAP_SIZE = ResolutionUtils.scaleSize(5);
	
	private ProjectReferenceViewHeader(JComponent mainLabel,
									   FolderReference reference,
									   JComponent... others)
	{
		fRoot = new CFTSplitPaneHeader();
		{
			fRoot.setOpaque(true);
			fRoot.setBackground(ProjectViewTree.BACKGROUND_COLOR);
			
			final GroupLayout groupLayout = new GroupLayout(fRoot);
			fRoot.setLayout(groupLayout);
		
			final JPanel labelPanel = new MJPanel(new BorderLayout());
			labelPanel.add(mainLabel, BorderLayout.CENTER);
			labelPanel.setOpaque(false);
			fRoot.setOpaque(false);
			
			// labelPanel fills the vertical group; each extra component added below is pinned to
			// its preferred size.
			final GroupLayout.ParallelGroup vGroup = groupLayout.createParallelGroup()
											   		.addComponent(labelPanel);
			
			// The unrelated-component gap separates the label from what follows; each extra
			// component is then followed by a GAP_SIZE gap.
			final GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup()
													  .addComponent(labelPanel)
													  .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
			
			// For example, with one contribution the row is gap, label, unrelated gap,
			// contribution, gap; with none it is gap, label, unrelated gap.
			for(JComponent component : others)
			{
				vGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
				hGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					  .addGap(GAP_SIZE);
			}
			
			// A scaled 1-unit top gap offsets the row slightly from the top edge.
			groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
													.addGap(ResolutionUtils.scaleSize(1))
													.addGroup(vGroup));
			
			groupLayout.setHorizontalGroup(groupLayout.createSequentialGroup()
													  .addGap(GAP_SIZE)
													  .addGroup(hGroup));
		}
	}
	
	public static ProjectReferenceViewHeader createForToolbox(ToolboxReference reference)
	{
		// The toolbox header passes no extra components, so only the label appears.
		final JComponent mainLabel = createDefaultLabel(reference, ProjectReferenceUISupport.getIconFor(reference));
		return new ProjectReferenceViewHeader(mainLabel, reference);
	}
	
	public ProjectReferenceViewHeader(FolderReference reference, JComponent mainLabelContribution)
	{
		this(createDefaultLabel(reference, ProjectReferenceUISupport.getIconFor(reference)), reference, mainLabelContribution);
	}
	
	public ProjectReferenceViewHeader(FolderReference reference)
	{
		this(createDefaultLabel(reference, ProjectReferenceUISupport.getIconFor(reference)), reference);
	}
	
	private static JComponent createDefaultLabel(FolderReference reference, Icon icon)
	{
		final JLabel mainLabel = new MJLabel();
		{
			mainLabel.setName("reference.title");
			// A zero minimum width lets the layout shrink the label below its text width when
			// space is tight.
			mainLabel.setMinimumSize(new Dimension(0, -1));
		}
		
		// For stored path p and reference type t, the text reads "p  (t)", with two spaces before
		// the parenthesis.
		mainLabel.setText(reference.getStoredPath() + "  (" + ProjectReferenceUISupport.specifyReferenceType(reference) + ")");
		
		final JLabel dummy = new MJLabel();
		dummy.setText(reference.getStoredPath());
		
		return mainLabel;
	}
	
	//
	// Interface Implementation - ComponentBuilder
	//
	public JComponent getComponent()
	{
		return fRoot;
	}
}
