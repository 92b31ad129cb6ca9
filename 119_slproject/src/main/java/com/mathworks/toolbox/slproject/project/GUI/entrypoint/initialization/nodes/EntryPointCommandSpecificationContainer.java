/*
 * Wraps a specification in a UniqueContainer so root nodes can expose it as their contents; a root
 * node uses the container's UUID as its name.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.UniqueContainer;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;

public class EntryPointCommandSpecificationContainer extends UniqueContainer<EntryPointCommandSpecification> {
    public EntryPointCommandSpecificationContainer(EntryPointCommandSpecification specification){
        super(specification);
    }
}
