/*
 * Holds the toolstrip tabs for a project view and rebuilds them on each refresh. The old tabs are
 * disposed and the subclass integrates undo. The main tab and any tabs the child contributes are
 * then produced in order, and the subclass installs them. A ProjectException from a tab factory is
 * passed to the view context rather than thrown.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;

import java.util.Collection;
import java.util.LinkedList;

public abstract class ProjectToolStripTabManager
{
    /**
     * Tabs created by this manager and owned by it; they are disposed before every rebuild.
     */
    private final Collection<ToolstripTab> fToolstripTabs = new LinkedList<ToolstripTab>();
	private final ViewContext fViewContext;

	public ProjectToolStripTabManager(ViewContext aViewContext)
	{
		fViewContext = aViewContext;
	}

	@ThreadCheck(access = OnlyEDT.class)
	public void disposeToolStripTabs()
	{
		for (ToolstripTab toolstripTab : fToolstripTabs)
		{
			TSFactory.disposeTab(toolstripTab);
		}
		fToolstripTabs.clear();
	}

	public void refreshToolStrip(boolean updateSelected, ProjectCanvasChild aChild)
	{
        try
        {
        	disposeToolStripTabs();

			integrateUndoInToToolstrip();
			
			ProjectToolStripFactory mainTab = new ProjectToolStripMainTabFactory(aChild);
            // The main tab is always added first, so tabs[0] below exists whenever this line
            // succeeds.
            fToolstripTabs.add(mainTab.produceTab());

            if (aChild != null)
            {
	            for (ProjectToolStripFactory toolstripFactory : aChild.getToolStripFactories())
                {
                    fToolstripTabs.add(toolstripFactory.produceTab());
                }
            }

            ToolstripTab[] tabs = fToolstripTabs.toArray(new ToolstripTab[fToolstripTabs.size()]);
            setToolstripTabs(tabs);

            // The toolstrip is taken from the first tab and may be null, which ends the refresh
            // early.
            Toolstrip toolstrip = tabs[0].getToolstrip();

            if (aChild == null || toolstrip == null)
                return;

            // The current tab is recorded before it is optionally switched to the child's default
            // tab.
            aChild.updateLastShownTab(toolstrip.getCurrentTab());

            if (updateSelected)
            {
                String defaultToolStripTab = aChild.getDefaultToolStripTab();
                if (defaultToolStripTab != null)
                    toolstrip.setCurrentTab(defaultToolStripTab);
            }
        }
        catch (ProjectException e)
        {
			// Tabs produced before the failure stay in fToolstripTabs and are disposed on the next
			// refresh; setToolstripTabs is not called.
			fViewContext.handle(e);
        }
	}

	protected abstract void integrateUndoInToToolstrip();

	protected abstract void setToolstripTabs(ToolstripTab[] aToolstripTabs);
}
