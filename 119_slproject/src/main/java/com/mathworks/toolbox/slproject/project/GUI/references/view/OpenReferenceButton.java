/*
 * A button that opens the folder reference it was created with when clicked. Any ProjectException
 * from the opener goes to a deferred exception handler bound to the button's component instead of
 * escaping the click. The tooltip is null.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectReferenceOpener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.AbstractProjectButton;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

public class OpenReferenceButton extends AbstractProjectButton
{
	private final FolderReference fProjectReference;
	
	public OpenReferenceButton(FolderReference projectReference)
	{
		super("view.references.open");
		fProjectReference = projectReference;
	}
	
	@Override
	protected void clickAction()
	{
		// A new handler is made on each click, so error reporting is tied to this button's
		// component.
		final ViewContext viewContext = new DeferredComponentExceptionHandler(getComponent());
		
		try
		{
			ProjectReferenceOpener.open(fProjectReference, viewContext);
		}
		catch (ProjectException exception)
		{
			viewContext.handle(exception);
		}
	}
	
	@Override
	public String getToolTip()
	{
		return null;
	}
}
