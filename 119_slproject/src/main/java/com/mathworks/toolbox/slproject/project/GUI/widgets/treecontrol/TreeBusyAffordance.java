/*
 * Shows or hides a busy animation for a project hierarchy tree, driven by two sources: change
 * events from the tree view's work monitor and the tree view's own busy-status callback. Either
 * event re-checks the combined busy state on the Swing event thread and calls start or stop
 * accordingly.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol;

import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.widgets.WorkMonitor;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TreeBusyAffordance extends DisposableBusyAffordance
{
	private final WorkMonitor fMonitor;
	private final ProjectHierarchyTreeView fTreeView;
	/**
	 * Kept in a field so dispose can unregister this exact instance from the monitor.
	 */
	private final ChangeListener fListener = new ChangeListener()
    {
        @Override
        public void stateChanged(ChangeEvent aChangeEvent)
        {
            applyAffordance();
        }
    };

	TreeBusyAffordance(ProjectHierarchyTreeView aTreeView)
	{
		fTreeView = aTreeView;
		fMonitor = fTreeView.getWorkMonitor();
		fMonitor.addChangeListener(fListener);

		// Only busyStatusChanged matters here; the flatten and folder callbacks do nothing.
		aTreeView.addListener(new ProjectHierarchyTreeView.Listener(){
            @Override
            public void busyStatusChanged()
            {
				applyAffordance();
			}

            @Override
            public void flattened()
            {
            }

            @Override
            public void unFlattened()
            {
            }

            @Override
            public void showFolders()
            {
            }

            @Override
            public void hideFolders()
            {
            }
        });
    }

	private void applyAffordance()
	{
		// Deferred to the event thread, so busy state is read when the runnable runs, not when the
		// event fired.
		SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
            	if (isBusy())
            	{
					start(); // show busy animation
				}
				else
				{
                    stop();
                }
			}
        });
	}

	private boolean isBusy()
	{
		// Busy if the monitor still holds a latest task or the tree view reports busy; idle only
		// when both are clear.
		return fMonitor.getLatestTask()!=null || fTreeView.isBusy();

	}

	@Override
    public void dispose()
	{
		super.dispose();
		fMonitor.removeChangeListener(fListener);
	}
}
