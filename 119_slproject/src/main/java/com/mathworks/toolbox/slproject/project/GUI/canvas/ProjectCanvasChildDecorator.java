/*
 * Forwards every ProjectCanvasChild call to a wrapped child. Subclasses can then override only the
 * calls they change, as the cancellable decorator does for the component and dispose.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.Collection;

import javax.swing.JComponent;

public class ProjectCanvasChildDecorator implements ProjectCanvasChild {
    
    /**
     * Stored without a null check, so a null delegate fails only on the first forwarded call, with
     * a NullPointerException.
     */
    private final ProjectCanvasChild fDelegate;

    public ProjectCanvasChildDecorator(ProjectCanvasChild delegate) {
        fDelegate = delegate;
    }

    @Override
    public String getTitle() {
        return fDelegate.getTitle();
    }

    @Override
    public Undoable getUndoable() {
        return fDelegate.getUndoable();
    }

    @Override
    public Collection<ProjectToolStripFactory> getToolStripFactories() {
        return fDelegate.getToolStripFactories();
    }

    @Override
    public void modifyMainProjectTab(TSTabConfiguration config, TSToolSet child) throws ProjectException {
        fDelegate.modifyMainProjectTab(config, child);
    }

    @Override
    public String getDefaultToolStripTab() {
        return fDelegate.getDefaultToolStripTab();
    }

    @Override
    public void addListener(ProjectCanvasChildListener listener) {
        // Listeners are registered on the delegate, so the delegate's own fire methods reach them
        // even when callers hold only the decorator.
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(ProjectCanvasChildListener listener) {
        fDelegate.removeListener(listener);
    }

    @Override
    public boolean canClose() {
        return fDelegate.canClose();
    }

    @Override
    public void updateLastShownTab(String tabName) {
        fDelegate.updateLastShownTab(tabName);
    }

    @Override
    public void dispose() {
        fDelegate.dispose();
    }

    @Override
    public JComponent getComponent() {
        // Subclasses that call super.getComponent() get the delegate's component here, which lets
        // them embed it in their own panel.
        return fDelegate.getComponent();
    }
}
