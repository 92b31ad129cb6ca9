/*
 * Builds a white panel shown when a referenced project failed to load. The reference's header runs
 * across the top, and below it a read-only scrollable text area holds the load error message. The
 * GroupLayout indents the error report by 10 pixels and puts 10 pixels of vertical space, two
 * 5-pixel gaps, between header and report. dispose has nothing to release.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LoadFailedReferenceView implements DisposableComponent
{
	private final JPanel iRoot;
	
	private static final Color COLOR = Color.WHITE;
	private static final int GAP = 5;
	
	public LoadFailedReferenceView(FolderReference reference,
								   LoadedProject loadedProject)
	{
		iRoot = buildMainPanel();
		{
			final GroupLayout groupLayout = new GroupLayout(iRoot);
			iRoot.setLayout(groupLayout);
			
			final JComponent header = buildMainHeaderFor(reference);
			final JComponent errorReport = buildAnErrorReportFor(loadedProject);
			// This is the horizontal indent of the error report; the header in the parallel group
			// starts at the left edge.
			final int padding = 10;
			
			groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
													  .addComponent(header)
													  .addGroup(groupLayout.createSequentialGroup()
															  			   .addGap(padding)
													  					   .addComponent(errorReport)));
			
			// Pinning the header to its preferred height in all three size slots sends any extra
			// vertical space to the error report.
			groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
													.addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
													.addGap(GAP)
													.addGap(GAP)
													.addComponent(errorReport));
		}
	}
	
	//
	// Factories
	//
	private static JPanel buildMainPanel()
	{
		final JPanel result = new ProjectUnshadedPanel();
		{
			result.setBackground(COLOR);
			result.setOpaque(true);
		}
		
		return result;
	}
	
	//
	// Collaborators
	//
	private static JComponent buildMainHeaderFor(FolderReference reference)
	{
		// The header gets the tree background color and is made opaque, so it stands apart from
		// the white main panel.
		final ProjectReferenceViewHeader header = new ProjectReferenceViewHeader(reference);
		header.getComponent().setBackground(ProjectViewTree.BACKGROUND_COLOR);
		header.getComponent().setOpaque(true);
		
		return header.getComponent();
	}
	
	private static JComponent buildAnErrorReportFor(LoadedProject loadedProject)
	{
		final JTextArea textArea = new MJTextArea();
		{
			textArea.setName("project.reference.loadFailed");
			textArea.setEditable(false);
			
			// With a null loaded project the text area is left empty, and the panel still shows
			// the header.
			if(loadedProject != null)
			{
				textArea.setText(loadedProject.getLoadError().getMessage());
			}
		}
		
		final JScrollPane pane = new MJScrollPane(textArea);
		{
			// The empty border removes the scroll pane's frame, so the report blends into the
			// panel.
			pane.setBorder(BorderFactory.createEmptyBorder());
			
			// The text area carries the white background while the viewport is transparent, so no
			// other color shows behind the text.
			textArea.setBackground(COLOR);
			pane.getViewport().setOpaque(false);
		}
		
		return pane;
	}
	
	//
	// Interface Implementation - DisposableComponent
	//
	public void dispose()
	{
		
	}
	
	public JComponent getComponent()
	{
		return iRoot;
	}
}
