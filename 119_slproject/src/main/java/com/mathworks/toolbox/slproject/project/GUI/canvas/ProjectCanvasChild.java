/*
 * Contract for content shown in a project canvas: a disposable component with a title, undo
 * support and toolstrip contributions. Its listeners are told of title and toolstrip changes.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.Collection;

public interface ProjectCanvasChild extends DisposableComponent {

    public String getTitle();

    public Undoable getUndoable();
    
    public Collection<ProjectToolStripFactory> getToolStripFactories();
    
    /**
     * Modify the configuration provided. 
     */
    public void modifyMainProjectTab(TSTabConfiguration parentConfig, TSToolSet child) throws ProjectException;

    public String getDefaultToolStripTab();
    
    /**
     * AbstractProjectCanvasChild keeps listeners in a copy-on-write set and clears that set on
     * dispose.
     */
    public void addListener(ProjectCanvasChildListener listener);

    public void removeListener(ProjectCanvasChildListener listener);

    /**
     * Asked before the child is closed; AbstractProjectCanvasChild always answers true.
     */
    public boolean canClose();
    
    public void updateLastShownTab(String tabName);
}
