/*
 * Shows the contents of one folder from a MutableFileTree as a tree node with check boxes, so that
 * the user can pick which folders and files to add. The children come from the tree's listing for
 * this folder. Each subfolder becomes another node of this kind, and each file becomes a
 * selectable leaf. Ticking any node calls the shared ProjectFileAdder to add that file, and
 * unticking it removes the file. A listener on the tree rebuilds the child list whenever the
 * tree's structure changes, and dispose unregisters that listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.integrity.file.node;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.SelectableHierarchicalNodeDecorator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.MutableFileTree;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.FileInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFileAdder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnmanagedFolderNode extends CachingHierarchicalNode<UniqueFile,UniqueFile, ProjectException> implements Selectable
{
    private final UniqueFile fFile;
    private final MutableFileTree fFileTree;
    private final MutableFileTree.Listener fTreeListener;
    private final ProjectFileAdder fFileAdder;

    /**
     * Volatile, so a read on another thread sees the latest value written by setSelectionState.
     */
    private volatile SelectionState fSelectionState = SelectionState.NOT_SELECTED;

    private UnmanagedFolderNode(UniqueFile file,
                                MutableFileTree fileTree,
                                ProjectFileAdder fileAdder)
    {
        fFile = file;
        fFileTree = fileTree;
        fFileAdder = fileAdder;

        // The listener is only created here and is registered in newInstance, after construction
        // finishes. A failed refresh is logged rather than thrown back into the tree's
        // notification.
        fTreeListener = new MutableFileTree.Listener()
        {
            public void structureChanged()
            {
                try
                {
                    updateList();
                }
                catch( ProjectException e )
                {
                    ProjectExceptionHandler.logException( e );
                }
            }
        };
    }

    public static UnmanagedFolderNode newInstance( UniqueFile file,
                                                   MutableFileTree fileTree,
                                                   ProjectFileAdder fileAdder )
    {
        // Nodes are built only through this factory, so that registration and the first population
        // happen on a fully built node.
        UnmanagedFolderNode node = new UnmanagedFolderNode(file, fileTree, fileAdder);

        // The listener is added before the first updateList, so a structure change after this
        // point also triggers a refresh.
        fileTree.add( node.fTreeListener );

        try
        {
            node.updateList();
        }
        catch( ProjectException e )
        {
            ProjectExceptionHandler.logException( e );
        }

        return node;
    }

    public SelectionState getSelectionState()
    {
        return fSelectionState;
    }

    public void setSelectionState(SelectionState selectionState)
    {
        // Any state other than SELECTED, such as NOT_SELECTED, removes the folder from the adder.
        // The stored state changes only after the adder has been called.
        if (selectionState == SelectionState.SELECTED)
        {
            fFileAdder.add( fFile );
        }
        else
        {
            fFileAdder.remove( fFile );
        }

        fSelectionState = selectionState;
    }

    protected List<UniqueFile> generateValueList() throws ProjectException
    {
        // The tree is queried again for each child, and the flag passed to UniqueFile is true only
        // when that child has at least one entry of its own. An empty folder listing yields an
        // empty list.
        return new ArrayList<UniqueFile>(ListTransformer.transform(fFileTree.getChildren(fFile), new SafeTransformer<File, UniqueFile>() {
            public UniqueFile transform(File input)
            {
                boolean hasChildren = !fFileTree.getChildren(input).isEmpty();

                return new UniqueFile(input.getAbsolutePath(), hasChildren);
            }
        }));
    }

    protected HierarchicalNode<UniqueFile,ProjectException> generateChildNodeFor(final UniqueFile file)
    {

        if (file.isDirectory())
        {
            // Subfolders get their own factory-built node, with their own listener on the same
            // tree and the same adder.
            return UnmanagedFolderNode.newInstance( file, fFileTree, fFileAdder );
        }
        else
        {
            // Files are wrapped so that they start unticked. Selecting or deselecting one updates
            // the adder first, then the decorator's stored state.
            return new SelectableHierarchicalNodeDecorator<UniqueFile,ProjectException>(new FileInstanceHierarchicalNode( file ), SelectionState.NOT_SELECTED)
            {
                @Override
                public void setSelectionState(SelectionState newState)
                {
                    if (newState == SelectionState.SELECTED)
                    {
                        fFileAdder.add( file );
                    }
                    else
                    {
                        fFileAdder.remove( file );
                    }
                    super.setSelectionState( newState );
                }
            };
        }
    }

    protected String getNameFor(UniqueFile file)
    {
        return file.getName();
    }

    public UniqueFile getContents()
    {
        return fFile;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public String getName()
    {
        return fFile.getName();
    }

    public String getEditableName() throws ProjectException
    {
        return null;
    }

    public Class<? extends UniqueFile> getType()
    {
        return UniqueFile.class;
    }

    public void rename(String newName) throws ProjectException{}

    public boolean canEdit()
    {
        return false;
    }

    public boolean hideEdit()
    {
        return false;
    }

    @Override
    public void dispose()
    {
        // The listener is removed here, so that the tree stops refreshing a node that has been
        // discarded.
        super.dispose();
        fFileTree.remove( fTreeListener );
    }
}
