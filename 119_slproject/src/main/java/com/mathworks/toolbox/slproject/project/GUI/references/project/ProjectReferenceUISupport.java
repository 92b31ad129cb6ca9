/*
 * Static helpers that pick icons and display labels for references; the class has no instances.
 * Folder references are split into relative and absolute by their type string. Toolbox references
 * get the icon that ExplorerFileIconProvider returns for a file named a.mltbx.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.RelativeToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public class ProjectReferenceUISupport
{
	private ProjectReferenceUISupport()
	{
		
	}
	
	public static Icon getIconFor(final FolderReference reference)
	{
		return isRelative(reference) ? getRelativeReferenceIcon() : getAbsoluteReferenceIcon();
	}
	
	public static Icon getIconFor(final ToolboxReference reference)
	{
		return getToolboxIcon();
	}
	
	public static Icon getIconFor(final RelativeToolboxReference reference)
	{
		return getToolboxIcon();
	}
	
	public static Icon getToolboxIcon()
	{
		// A new provider is created on every call.
		return new ExplorerFileIconProvider().getIcon(new File("a.mltbx"));
	}
	
	public static Icon getRelativeReferenceIcon()
	{
		return SlProjectIcons.getIcon("icon.reference.relative");
	}
	
	public static Icon getAbsoluteReferenceIcon()
	{
		return SlProjectIcons.getIcon("icon.reference.absolute");
	}
	
	public static Icon getAddToReferenceIcon()
	{
		return SlProjectIcons.getIcon("icon.reference.add");
	}

	public static String specifyReferenceType(final FolderReference reference)
	{
		return isRelative(reference)
			? SlProjectResources.getString("view.references.relative")
			: SlProjectResources.getString("view.references.absolute");
	}

	private static boolean isRelative(final FolderReference reference)
	{
		// Exact, case-sensitive match on "Relative"; any other type string yields the absolute
		// icon and label.
		return reference.getType().equals("Relative");
	}
}
