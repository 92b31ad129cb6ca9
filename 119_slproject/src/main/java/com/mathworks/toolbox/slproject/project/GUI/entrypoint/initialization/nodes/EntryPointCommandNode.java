/*
 * Tree leaf that wraps one command together with its position in the list. Its displayed name is
 * the command's file path relative to the project root. When the static verbose flag is set, a
 * short connectivity tag is put in front of that path. The flag is shared by every instance, so
 * one call to setVerbose changes the names of all nodes. Renaming, editing and listeners do
 * nothing, because this node is read-only.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.toolbox.cmlinkutils.util.Indexed;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.file.PathUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileQuery;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A leaf node for an indexed entry point command
 */
public class EntryPointCommandNode implements HierarchicalNode<IdentifyableEntryPointCommand, ProjectException>, Indexed {

    private final IdentifyableEntryPointCommand fValue;
    /**
     * Position supplied by TypedEntryPointCommandRootNode.createNodeFor and exposed through
     * Indexed.getIndex.
     */
    private final int fIndex;
    private final File fProjectRoot;

    EntryPointCommandNode(IdentifyableEntryPointCommand toWrap, File projectRoot,
            int index) {
        fProjectRoot = projectRoot;
        fValue = toWrap;
        fIndex = index;
    }

    /**
     * Returns null rather than an empty list; callers should check isLeaf, which is always true
     * here.
     */
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        return null;
    }
    
    public int getIndex(){
        return fIndex;
    }

    public IdentifyableEntryPointCommand getContents() {
        return fValue;
    }

    public boolean isLeaf() {
        return true;
    }
    
    /**
     * Volatile, so a change made on one thread is seen by nodes naming themselves on another
     * thread.
     */
    private static volatile boolean sVerbose;

    /**
     * When set, node names are prefixed with the entry point connectivity.
     */
    public static void setVerbose(boolean verbose){
        sVerbose = verbose;
    }
    

    public String getName() {
        return (sVerbose ? describeConnectivity(fValue.getEntryPoint()) + "   "
                : "") + getPath();
    }

    /**
     * Builds a tag from the first four characters of this entry point's UUID and of the previous
     * initialization entry found by InitializationFileQuery. For example, a UUID starting "abcd"
     * with no previous entry gives "(ABCD) -> (0000)".
     */
    public static String describeConnectivity(EntryPoint ep) {
        return show(ep.getUUID()) + " -> "
                + show((new InitializationFileQuery(ep)).getPrevious());
    }

    private static String show(String uuid) {
        // A null UUID shows as "0000". A non-null UUID must have at least four characters, or
        // substring throws.
        String relevant = (uuid == null) ? "0000" : uuid.substring(0, 4);
        return "(" + relevant.toUpperCase() + ")";
    }

    private String getPath() {
        // Relies on the wrapped command also being an EntryPointCommand; otherwise the cast throws
        // ClassCastException.
        EntryPoint entryPoint = ((EntryPointCommand) fValue).getEntryPoint();
        try {
            // Shows the path relative to fProjectRoot. If PathUtils throws IOException, it falls
            // back to the absolute path, so a name is always produced.
            return PathUtils.removeRoot(fProjectRoot, entryPoint.getFile(), null);
        } catch (IOException e) {
            return entryPoint.getFile().getAbsolutePath();
        }
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public Class<IdentifyableEntryPointCommand> getType() {
        return IdentifyableEntryPointCommand.class;
    }

    /**
     * Does nothing, consistent with canEdit returning false.
     */
    public void rename(String name) throws ProjectException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    public void addListener(HierarchyChangeListener listener) {
    }

    public void dispose() {
    }

}
