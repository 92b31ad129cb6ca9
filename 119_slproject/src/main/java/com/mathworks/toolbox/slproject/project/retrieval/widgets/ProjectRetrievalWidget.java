package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;

/**
 * Super class for retrieval widgets; disables the widget while a sandbox creator action is running.
 */
public abstract class ProjectRetrievalWidget extends MJPanel
{
	public ProjectRetrievalWidget(SandboxCreator sandboxCreator)
	{
		// Any started action disables the widget, and any finished action re-enables it, whether
		// or not it succeeded. Subclasses extend setEnabled to reach their child controls.
		sandboxCreator.addListener(new AbstractSandboxCreatorEventListener()
		{
			public void actionStarted()
			{
				setEnabled(false);
			}

			public void actionFinished(boolean success)
			{
				setEnabled(true);
			}
		});
	}
}
