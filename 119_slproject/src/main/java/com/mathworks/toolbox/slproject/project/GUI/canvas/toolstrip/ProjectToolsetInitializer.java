package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * This class initializes any dynamic portions of the main project toolset but should only be called once after this
 * toolset is loaded.
 */
public class ProjectToolsetInitializer
{
	private ProjectToolsetInitializer()
	{
	}

	/**
	 * Registers a list decorator on every call. The only caller shown runs it once per newly
	 * registered toolset.
	 */
	public static void initialize(TSToolSet aToolSet)
	{
		aToolSet.addListDecorator("new_project", new TSToolSet.ListDecorator()
		{
			@Override
			public void decorateList(PopupList aListToDecorate)
			{
				TSFactory.addToPopupList(aListToDecorate, ProjectToolsetUtils.getDynamicNewProjectEntryPoints());
			}
		});
	}
}
