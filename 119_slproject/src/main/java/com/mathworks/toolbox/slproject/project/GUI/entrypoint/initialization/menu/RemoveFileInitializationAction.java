/*
 * Menu action that removes the selected commands from the specification. It needs no dialog, so
 * needsSwing is false. performAction casts each node's content to IdentifyableEntryPointCommand
 * and passes that command's entry point file to removeCommand. No type is passed, so removal is
 * identified by file alone. The nodes are handled one at a time, and a ProjectException stops the
 * loop with earlier removals already done. canPerform and isApplicable always return true, so the
 * item is always offered.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Collection;

import javax.swing.Icon;

public class RemoveFileInitializationAction implements
        HierarchicalNodeMenuItem<IdentifyableEntryPointCommand, ProjectException> {

    
    /**
     * The shared specification that removals are applied to, given at construction.
     */
    private final EntryPointCommandSpecification fEntryPointCommandSpecification;
    
    public RemoveFileInitializationAction(EntryPointCommandSpecification specification) {
        fEntryPointCommandSpecification = specification;
    }

    public Class<IdentifyableEntryPointCommand> getValueType() {
        return IdentifyableEntryPointCommand.class;
    }

    public boolean needsSwing() {
        return false;
    }

    public Icon getIcon() {
        return null;
    }

    public String getName() {
        return SlProjectResources.getString(getID());
    }

    public String getID() {
        return "startup.ui.manager.list.menu.remove";
    }

    /**
     * Removes in the collection's iteration order, one removeCommand call per selected node.
     */
    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        for(HierarchicalNode<?, ProjectException> child : nodes){
            IdentifyableEntryPointCommand contents = (IdentifyableEntryPointCommand) child.getContents();
            EntryPoint entryPoint = contents.getEntryPoint();
            fEntryPointCommandSpecification.removeCommand(entryPoint.getFile());
        }
    }

    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

}
