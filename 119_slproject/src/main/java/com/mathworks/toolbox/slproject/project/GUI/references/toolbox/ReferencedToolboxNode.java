/*
 * Represents a single toolbox reference as a fixed leaf in the references tree. The child-building
 * hooks of the cached node base class are stubbed out: an empty value list, a null child node and
 * an empty populateChildList. As a result the node never has children. Its display name is taken
 * from the reference location, and it records the root of the project that created it, which the
 * toolbox removal menu compares with its own root.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.toolbox;

import com.mathworks.toolbox.cmlinkutils.util.Indexed;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ToolboxReferenceLink;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReferencedToolboxNode
    extends CachedNetworkNode<ReferenceLink,ProjectException>
    implements Indexed
{
    private final ToolboxReferenceLink fToolboxReference;
    private final File fParentRoot;

    public ReferencedToolboxNode(final ToolboxReferenceLink reference, final ProjectManager service)
    {
        super();
        fToolboxReference = reference;
        // A null service leaves the parent root null, so the toolbox removal item's canPerform
        // treats this node as belonging to another project.
        fParentRoot = service == null ? null : service.getProjectRoot();
    }
    
    @Override
    public void populateChildList()
    {
    }
    
    @Override
    protected String getIDFor(final ReferenceLink item)
    {
        return item.getUUID();
    }
    
    @Override
    protected List<ReferenceLink> generateValueList()
        throws ProjectException
    {
        return new ArrayList<ReferenceLink>();
    }
    
    @Override
    protected HierarchicalNode<ReferenceLink,ProjectException> generateChildNodeFor(final ReferenceLink contents)
    {
        return null;
    }
    
    @Override
    protected String getNameFor(final ReferenceLink contents)
    {
        return contents.getReference().getStoredPath();
    }
    
    public File getParentRoot()
    {
        return fParentRoot;
    }
    
    @Override
    public boolean isLeaf()
    {
        return true;
    }
    
    @Override
    public ReferenceLink getContents()
    {
        return fToolboxReference;
    }

    @Override
    public String getName()
    {
        // Built from the reference location, not from the stored path that getNameFor uses for
        // child items.
        return FileUtil.getNameWithExtensionStripped(fToolboxReference.getReference().getLocation());
    }

    @Override
    public Class<ToolboxReferenceLink> getType()
    {
        return ToolboxReferenceLink.class;
    }

    @Override
    public int getIndex()
    {
        // Returns the same constant for every instance, so all toolbox nodes share one Indexed
        // position.
        return 100;
    }
}
