/*
 * Removes the references behind the selected tree nodes from a folder reference manager.
 * performAction first maps each selected node to its ReferenceLink through the subclass's fromNode
 * and collects the link's reference, on the calling thread. It then submits one removeReferences
 * call for the whole batch to ProjectExecutor, and any exception from that call goes to the view
 * context instead of propagating. The item is applicable and enabled for any selection, does not
 * ask for the Swing thread, has no icon and takes its label from the resource bundle.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.swing.Icon;

/**
 * An abstract base class for menu items that remove references to folders (or folder hierarchies)
 * from the project.
 */
public abstract class RemoveFolderMenuItem<VV extends FolderReference, T extends ReferenceLink<VV>>
                                            implements HierarchicalNodeMenuItem<T, ProjectException> {
    
    /**
     * Localized label looked up once, when the class is loaded; the resource key is the same
     * string as ID.
     */
    private final static String NAME = SlProjectResources.getString("view.references.menu.remove");
    
    /**
     * Returned by getID; it doubles as the resource key used to look up NAME.
     */
    public final static String ID = "view.references.menu.remove";
    
    private final ViewContext fViewContext;
    
    /**
     * Protected so subclasses can reach the manager that removals go to.
     */
    protected final FolderReferenceManager<VV> fFolderReferenceManager;
    
    public RemoveFolderMenuItem(FolderReferenceManager<VV> manager, ViewContext views) {
        fFolderReferenceManager = manager;
        fViewContext = views;
    }
    
    @Override
    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> currentSelection) {
        return true;
    }

    @Override
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> currentSelection) {
        return true;
    }
    
    @Override
    public boolean needsSwing() {
        // No dialog is shown, so the action does not need the Swing thread.
        return false;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> targets)
            throws ProjectException {
        // Converted before the task is queued so the task works on its own list, independent of
        // later changes to targets.
        final Collection<VV> references = fromNodes(targets);
        
        ProjectExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    fFolderReferenceManager.removeReferences(references);
                } catch (Exception e) {
                    fViewContext.handle(e);
                }
                return null;
            }
        });
    }
    
    /**
     * Keeps the order of targets. A node selected twice gives its reference twice, and an empty
     * selection gives an empty list that is still submitted.
     */
    private Collection<VV> fromNodes(Collection<HierarchicalNode<?, ProjectException>> targets) {
        Collection<VV> references = new ArrayList<VV>();
        for (HierarchicalNode<?, ProjectException> target : targets) {
            references.add(fromNode(target).getReference());
        }
        
        return references;
    }
    
    /**
     * Must return a non-null link for every node that can be selected, since fromNodes calls
     * getReference on the result straight away.
     */
    protected abstract T fromNode(HierarchicalNode<?, ProjectException> target);
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public String getID() {
        return ID;
    }
    
    /**
     * Null: this item supplies no icon.
     */
    @Override
    public Icon getIcon() {
        return null;
    }
}
