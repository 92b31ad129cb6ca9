/*
 * Shared base for the move-up and move-down menu actions. It keeps the specification, a signed
 * step and the entry point type. performAction takes each selected node's command and calls move
 * on the specification with that command's file, the step and the type. Subclasses supply only the
 * step, the name and the ID.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

import java.util.Collection;

import javax.swing.Icon;

public abstract class MoveFileInitializationAction implements
        HierarchicalNodeMenuItem<IdentifyableEntryPointCommand, ProjectException> {

    private final EntryPointCommandSpecification fEntryPointCommandSpecification;
    /**
     * The signed step passed to move: -1 from MoveUpFileInitializationAction, +1 from
     * MoveDownFileInitializationAction.
     */
    private final int fDirection;
    private final EntryPointType fType;
    
    /**
     * Package-private, so only subclasses in this package can create it and choose the direction.
     */
    MoveFileInitializationAction(EntryPointCommandSpecification specification,  int direction, EntryPointType type){
        fEntryPointCommandSpecification = specification;
        fDirection = direction;
        fType = type;
    }

    public Icon getIcon() {
        return null;
    }

    public Class<IdentifyableEntryPointCommand> getValueType() {
        return IdentifyableEntryPointCommand.class;
    }

    /**
     * False because moving opens no dialog.
     */
    public boolean needsSwing() {
        return false;
    }

    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        // Each selected node is moved by its own call, in the collection's iteration order. A
        // ProjectException stops the loop, and moves already made stay done.
        for(HierarchicalNode<?, ProjectException> child : nodes){
            // The cast relies on every node holding an IdentifyableEntryPointCommand, as
            // getValueType declares; any other content throws ClassCastException.
            IdentifyableEntryPointCommand contents = (IdentifyableEntryPointCommand) child.getContents();
            EntryPoint entryPoint = contents.getEntryPoint();
            fEntryPointCommandSpecification.move( entryPoint.getFile(), fDirection, fType);
        }
    }

    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

}
