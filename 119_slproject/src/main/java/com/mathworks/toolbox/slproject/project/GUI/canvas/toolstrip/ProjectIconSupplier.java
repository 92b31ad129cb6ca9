/*
 * Gives every recent-files entry the same project icon, loaded once at class initialization,
 * whatever path is passed.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.widgets.desk.RecentFiles;

import javax.swing.Icon;

public class ProjectIconSupplier implements RecentFiles.IconSupplier
{
	private static final Icon PROJECT_ICON = IconEnumerationUtils.getIcon("simulink_project_ts_16.png");

	@Override
	public Icon getFileIcon(String aProjectFile)
	{
		return PROJECT_ICON;
	}
}
