/*
 * Hands out one shared canvas controller, taken from SingletonProjectCanvasController once at
 * construction, for every request whatever id is given. isMultiInstance therefore reports false.
 * show and dispose only make that controller visible or hidden.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient;

import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactory;

public class SingleInstanceProjectCanvasFactory implements ProjectCanvasFactory
{
	private final ProjectCanvasController fProjectCanvasController;

	/**
	 * Constructor for a single instance ProjectCanvasFactory.
	 */
	public SingleInstanceProjectCanvasFactory()
	{
		super();
		fProjectCanvasController = SingletonProjectCanvasController.getInstance();
	}
	
	public boolean isMultiInstance()
	{
		return false;
	}
	
	public ProjectCanvasController create()
	{
		return fProjectCanvasController;
	}

	public ProjectCanvasController provideFor(String id)
	{
		return create();
	}
	
	public void show()
	{
		fProjectCanvasController.setVisible( true );
	}
	
	/**
	 * Only hides the controller. The factory keeps its reference, so show can be called again
	 * afterwards.
	 */
	public void dispose()
	{
		fProjectCanvasController.setVisible( false );
	}
}
